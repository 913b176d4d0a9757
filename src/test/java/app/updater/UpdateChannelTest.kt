/*
 * Drives the update method channel end to end under Robolectric. Each test sends a MethodCall
 * through the activity's binary messenger and waits for the reply to come back through the main
 * looper. Reply captures the single answer, and call keeps idling the looper until that answer
 * arrives. Helpers such as start, downloadCompletes and archive build the download request, the
 * finished file and the package metadata that verification reads. After each call, tests inspect
 * the shadow DownloadManager, the preferences file and the updates folders.
 */
package app.updater

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.storiaclub.storia_customer.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission
import java.security.MessageDigest

/** The update calls, made as the app's Dart side calls them on MainActivity's channel. */
@RunWith(RobolectricTestRunner::class)
class UpdateChannelTest {

    /**
     * Error replies become this value so that assertEquals can compare code and message in one
     * step; errorDetails is dropped.
     */
    data class Failure(val code: String, val message: String?)

    /** What a Dart caller receives: a value, a Failure, or NOT_IMPLEMENTED. */
    class Reply : MethodChannel.Result {
        /**
         * This flag is kept apart from value because a real reply can be null, as cancel's is.
         */
        var received = false
        var value: Any? = null
        override fun success(result: Any?) = answer(result)
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            answer(Failure(errorCode, errorMessage))
        override fun notImplemented() = answer(NOT_IMPLEMENTED)
        /**
         * check throws on a second answer, so any path that replies twice fails the test.
         */
        private fun answer(value: Any?) { check(!received) { "replied twice" }; this.value = value; received = true }
    }

    /**
     * setup runs the activity through create, start and resume, so configureFlutterEngine has
     * registered the channel before any test sends.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity: MainActivity = controller.get()
    private val context: Context = activity.applicationContext
    /**
     * Tests expect the updater to keep its request here under the keys id, sha and build.
     */
    private val prefs = context.getSharedPreferences("club_apk_update", Context.MODE_PRIVATE)
    /**
     * Through the shadow, tests can read enqueued requests and set their status, bytes so far and
     * total size.
     */
    private val downloads = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /**
     * Returns at once with an empty Reply. The handler hands the call to the updater's executor,
     * so the answer arrives later through a task posted to the UI thread.
     */
    private fun send(method: String?, arguments: Map<String, Any>? = null): Reply {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.binaryMessenger.send(CHANNEL, MethodCall(method, arguments), reply)
        return reply
    }

    /**
     * Each pass idles the main looper to run any posted reply task, then sleeps 2 ms so the
     * executor thread can move on. If no reply arrives within 10 seconds, it fails with the method
     * name. The returned value may be a plain result, a Failure or NOT_IMPLEMENTED.
     */
    private fun call(method: String?, arguments: Map<String, Any>? = null): Any? {
        val reply = send(method, arguments)
        val deadline = System.currentTimeMillis() + 10_000
        while (!reply.received) {
            check(System.currentTimeMillis() < deadline) { "no reply to $method" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        return reply.value
    }

    /**
     * The defaults form one valid request: the lowercase hex hash of APK, build 2 and version
     * 1.2.0. Tests change a single argument to trip a single check.
     */
    private fun start(sha: String = sha256(APK), build: Long = 2, url: String = URL, version: String = "1.2.0") =
        call("start", mapOf("url" to url, "sha256" to sha, "version" to version, "buildNumber" to build))

    /**
     * Returns -1 while no download id is stored.
     */
    private fun downloadId() = prefs.getLong("id", -1)

    /**
     * Shadows the request under the stored id; status reads the status and byte counts set on it
     * here.
     */
    private fun request(id: Long = downloadId()) = shadowOf(downloads.getRequest(id))

    /**
     * Each string becomes one signer Signature, so calling this with no arguments gives signing
     * info with no signers.
     */
    private fun signers(vararg certificates: String) =
        SigningInfo().also { shadowOf(it).setSignatures(certificates.map { c -> Signature(c) }.toTypedArray()) }

    /** Ends the started download with the given bytes, and lets PackageManager read them as archive. */
    private fun downloadCompletes(bytes: ByteArray = APK, archive: PackageInfo = archive()) {
        // Giving the installed app the signer 0a0b means an archive signed with 0a0b matches it
        // and one signed with 0c0d does not.
        val packages = shadowOf(context.packageManager)
        packages.getInternalMutablePackageInfo(context.packageName).signingInfo = signers("0a0b")
        val updates = File(context.filesDir, "updates")
        // The same archive info is registered under both file names in the updates folder, so
        // PackageManager returns it for either file.
        for (name in listOf("candidate-update.apk", "verified-update.apk")) {
            packages.setPackageArchiveInfo(File(updates, name).absolutePath, archive)
        }
        // Writes the bytes to the destination that startEnqueuesTheDownloadAndStoresTheRequest
        // checks on the request.
        File(context.getExternalFilesDir(null), "updates/club-update-download.apk").writeBytes(bytes)
        // Marking the request successful is what sends the next status call down the verification
        // path.
        request().status = DownloadManager.STATUS_SUCCESSFUL
    }

    /**
     * The defaults match start's package, build 2 and signer 0a0b. The version 1.2.0-rc still
     * passes against a requested 1.2.0, while 1.2.1 fails in
     * statusDiscardsADownloadThatFailsVerification.
     */
    private fun archive(packageName: String = context.packageName, build: Long = 2, version: String = "1.2.0-rc",
                        signingInfo: SigningInfo = signers("0a0b")) = PackageInfo().also {
        it.packageName = packageName
        it.longVersionCode = build
        it.versionName = version
        it.signingInfo = signingInfo
    }

    private fun assertNothingStored() {
        assertTrue(prefs.all.isEmpty())
        // listFiles returns null when the folder does not exist, which is counted here as zero
        // files.
        assertEquals(0, File(context.filesDir, "updates").listFiles()?.size ?: 0)
    }

    @Test
    fun startEnqueuesTheDownloadAndStoresTheRequest() {
        // A new download reports received and total as 0, as longs, before any bytes are counted.
        assertEquals(mapOf("state" to "downloading", "received" to 0L, "total" to 0L), start())
        val request = request()
        assertEquals(Uri.parse(URL), request.uri)
        assertEquals(Uri.fromFile(File(context.getExternalFilesDir(null), "updates/club-update-download.apk")), request.destination)
        assertEquals(sha256(APK), prefs.getString("sha", null))
        assertEquals(2L, prefs.getLong("build", 0))
    }

    @Test
    fun startRejectsBadMetadataAndUnsafeSources() {
        // An uppercase hash, a two-part version and build 1 are each refused as invalid_metadata,
        // while the same call with build 2 is accepted.
        val invalid = Failure("invalid_metadata", MESSAGE)
        assertEquals(invalid, start(sha = sha256(APK).uppercase()))
        assertEquals(invalid, start(version = "1.2"))
        assertEquals(invalid, start(build = 1))
        // A url that is not a string fails as download_failed, not unsafe_source, even though the
        // other fields are absent.
        assertEquals(Failure("download_failed", MESSAGE), call("start", mapOf("url" to 1)))
        // Each URL differs from the accepted one in a single way: plain http, another host, no
        // downloads folder in the path, a non-apk extension, user info, a fragment, an explicit
        // port, or a space in the path.
        for (url in listOf("http://api.vendor.example/app/downloads/club.apk", "https://other.example/app/downloads/club.apk",
                "https://api.vendor.example/app/club.apk", "https://api.vendor.example/app/downloads/club.zip",
                "https://user@api.vendor.example/app/downloads/club.apk", "https://api.vendor.example/app/downloads/club.apk#x",
                "https://api.vendor.example:8433/app/downloads/club.apk", "https://api.vendor.example/a b/downloads/club.apk")) {
            assertEquals(url, Failure("unsafe_source", MESSAGE), start(url = url))
        }
        // None of the refused starts reached DownloadManager.
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun startReusesTheRunningDownloadOnlyForTheSameRequest() {
        start()
        val first = downloadId()
        // With 10 of 40 bytes received, a second identical start reports that progress and
        // enqueues nothing new.
        request().also { it.status = DownloadManager.STATUS_RUNNING; it.bytesSoFar = 10; it.totalSize = 40 }
        assertEquals(mapOf("state" to "downloading", "received" to 10L, "total" to 40L), start())
        assertEquals(1, downloads.requestCount)
        // A different build gets a new stored id while requestCount stays 1, so the earlier
        // request no longer counts.
        start(build = 3)
        assertTrue(downloadId() != first)
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun statusReportsTheDownloadState() {
        start()
        // Pending maps to downloading, paused maps to waiting_network, and failed maps to failed.
        // Each state carries the byte counts of the request.
        for ((status, state) in listOf(DownloadManager.STATUS_PENDING to "downloading",
                DownloadManager.STATUS_PAUSED to "waiting_network", DownloadManager.STATUS_FAILED to "failed")) {
            request().also { it.status = status; it.bytesSoFar = 5; it.totalSize = 40 }
            assertEquals(mapOf("state" to state, "received" to 5L, "total" to 40L), call("status"))
        }
        // Pointing the stored id at a request that does not exist yields only the failed state,
        // with no byte counts.
        prefs.edit().putLong("id", downloadId() + 100).commit()
        assertEquals(mapOf("state" to "failed"), call("status"))
    }

    @Test
    fun statusPromotesAVerifiedDownload() {
        start()
        val id = downloadId()
        downloadCompletes()
        val ready = mapOf("state" to "ready", "received" to APK.size.toLong(), "total" to APK.size.toLong())
        // On success, ready carries the file length as both received and total.
        assertEquals(ready, call("status"))
        val verified = File(context.filesDir, "updates/verified-update.apk")
        assertTrue(verified.readBytes().contentEquals(APK))
        // The promoted copy has lost its owner write permission.
        assertFalse(PosixFilePermission.OWNER_WRITE in Files.getPosixFilePermissions(verified.toPath()))
        // The DownloadManager request is removed, yet the repeated status below is still ready, so
        // promotion does not depend on the request.
        assertNull(downloads.getRequest(id))
        assertEquals(ready, call("status"))
    }

    @Test
    fun statusDiscardsADownloadThatFailsVerification() {
        // Each case breaks one check: the bytes' hash, the package name, the build, the version
        // name, having no signer, or having a different signer.
        val failures = listOf(
            { downloadCompletes(bytes = "other".toByteArray()) },
            { downloadCompletes(archive = archive(packageName = "other.app")) },
            { downloadCompletes(archive = archive(build = 3)) },
            { downloadCompletes(archive = archive(version = "1.2.1")) },
            { downloadCompletes(archive = archive(signingInfo = signers())) },
            { downloadCompletes(archive = archive(signingInfo = signers("0c0d"))) })
        for (completes in failures) {
            start()
            completes()
            assertEquals(Failure("verification_failed", MESSAGE), call("status"))
            // Because nothing is left stored after each case, the next start in the loop begins
            // from an empty state.
            assertNothingStored()
        }
    }

    @Test
    fun cancelRemovesTheDownloadAndTheStoredRequest() {
        start()
        val id = downloadId()
        // Cancel replies with null, and then both the request and the stored state are gone.
        assertNull(call("cancel"))
        assertNull(downloads.getRequest(id))
        assertNothingStored()
    }

    @Test
    fun installAsksForThePermissionThenOpensTheInstaller() {
        start()
        downloadCompletes()
        call("status")
        val packages = shadowOf(context.packageManager)
        // While the app may not request installs, install answers permission_required and opens
        // the unknown-sources settings for this package.
        packages.setCanRequestPackageInstalls(false)
        assertEquals("permission_required", call("install"))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals(Uri.parse("package:${context.packageName}"), settings.data)

        packages.setCanRequestPackageInstalls(true)
        // Creating the provider drops FileProvider's path rules kept from an earlier test's files dir.
        context.contentResolver.acquireContentProviderClient("${context.packageName}.updates")!!.close()
        // With permission, the installer gets the verified file as a content URI under this
        // package's updates authority, with the package-archive type and a read grant.
        assertEquals("installer_opened", call("install"))
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals(Uri.parse("content://${context.packageName}.updates/updates/verified-update.apk"), installer.data)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun otherMethodsAreVerifiedFirstThenNotImplemented() {
        // Before a verified download exists, an unknown method is answered as invalid_metadata;
        // afterwards, it and a null method get notImplemented.
        assertEquals(Failure("invalid_metadata", MESSAGE), call("other"))
        start()
        downloadCompletes()
        call("status")
        assertEquals(NOT_IMPLEMENTED, call("other"))
        assertEquals(NOT_IMPLEMENTED, call(null))
    }

    @Test
    fun noReplyAfterTheActivityIsDestroyed() {
        // The activity is destroyed before any call, and idling flushes the lifecycle tasks first.
        controller.pause().stop().destroy()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        for (method in listOf("status", "other")) {
            val reply = send(method)
            main.runOneTask()
            val deadline = System.currentTimeMillis() + 10_000
            // Waits for the reply task that the call posts back to the UI thread, then runs it.
            while (main.isIdle) { check(System.currentTimeMillis() < deadline); Thread.sleep(2) }
            main.idle()
            // Neither a handled method nor an unknown one gets a reply, because UiTask returns
            // early once the activity is destroyed.
            assertFalse(method, reply.received)
        }
    }

    @Test
    fun appStartsAndAnswersStatus() {
        val reply = call("status")
        println("MainActivity started; \"status\" on $CHANNEL replied $reply")
        // With no stored request, status reports only the failed state.
        assertEquals(mapOf("state" to "failed"), reply)
    }

    companion object {
        const val CHANNEL = "storia_club/apk_update"
        const val URL = "https://api.vendor.example/app/downloads/club.apk"
        const val MESSAGE = "Pembaruan belum dapat dilanjutkan."
        /**
         * These bytes are not a real package archive; PackageManager answers from the info that
         * downloadCompletes registers.
         */
        val APK = "update archive".toByteArray()
        /**
         * A sentinel compared by identity, so notImplemented cannot be mistaken for any real reply
         * value.
         */
        val NOT_IMPLEMENTED = Any()

        /**
         * Formats each byte as two lowercase hex digits, the form that start sends and stores.
         */
        fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
