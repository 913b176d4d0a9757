/*
 * Downloads an update APK through the system DownloadManager, checks it and hands it to the
 * package installer. startDownload validates the request, then either returns the state of a
 * matching earlier download or resets and enqueues a new one, saving the request metadata and
 * download id in shared preferences. downloadStatus is polled afterwards; when the download
 * succeeds it copies the file into internal storage, verifies it against the saved metadata and
 * marks it ready. installApk then opens the installer on that verified file. The preferences are
 * the state these methods share, so verification depends on startDownload having stored the
 * request first.
 */
package app.updater

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.storiaclub.storia_customer.MainActivity
import hashing.DigestUtils
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URI
import java.util.concurrent.Executors

/**
 * The code doubles as the message; startDownload checks it to tell a stale file apart from other
 * errors.
 */
internal class UpdateException(val code: String): Exception(code)

class ApkUpdater(@JvmField val activity: MainActivity) {

    val channelName = "storia_club/apk_update"
    val context = activity.applicationContext
    /**
     * Holds the keys id, url, sha, version, build and ready; resetDownload clears all of them at
     * once.
     */
    val prefs = context.getSharedPreferences("club_apk_update", Context.MODE_PRIVATE)
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val executor = Executors.newSingleThreadExecutor()
    var channel: MethodChannel? = null

    fun startDownload(url: String, sha: String, version: String, build: Long): Map<String, Any> {
        validateRequest(url, sha, version, build)
        // All four values must equal the saved request before an earlier download is reused.
        val storedMatches = prefs.getString("sha", "") == sha && prefs.getString("url", "") == url &&
            prefs.getLong("build", 0) == build && prefs.getString("version", "") == version
        if (storedMatches) {
            // A verification failure only marks the saved download as unusable, so a new download
            // starts; any other error code is rethrown to the caller.
            val stored = try { downloadStatus() } catch (error: UpdateException) {
                if (error.code != "verification_failed") throw error
                null
            }
            // A matching download that is still running, paused or ready is returned as is, so
            // calling again does not restart it.
            if (stored != null && stored["state"] != "failed") return stored
        }
        // Removes any earlier DownloadManager entry and deletes old files before the new request
        // is enqueued.
        resetDownload()
        getDownloadFile().parentFile?.mkdirs()
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Pembaruan Aplikasi Contoh")
            .setDescription("Mengunduh versi $version")
            .setMimeType("application/vnd.android.package-archive")
            .setAllowedOverRoaming(false)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(context, null, "updates/club-update-download.apk")
        val downloadId = downloadManager.enqueue(request)
        // commit writes synchronously, so a status poll right after this call already sees the new
        // id with ready set to false.
        prefs.edit().putLong("id", downloadId).putString("url", url).putString("sha", sha)
            .putString("version", version).putLong("build", build).putBoolean("ready", false).commit()
        return mapOf("state" to "downloading", "received" to 0L, "total" to 0L)
    }

    fun downloadStatus(): Map<String, Any> {
        if (prefs.getBoolean("ready", false)) {
            // A ready file is verified again on every poll, so a changed file or a build that is
            // no longer newer than the installed one throws.
            verifyDownloadedFile(getVerifiedFile())
            return mapOf("state" to "ready", "received" to getVerifiedFile().length(), "total" to getVerifiedFile().length())
        }
        val id = prefs.getLong("id", -1)
        // An id of -1 means nothing is enqueued, for example after resetDownload cleared the
        // preferences.
        if (id < 0) return mapOf("state" to "failed")
        val query = DownloadManager.Query().setFilterById(id)
        downloadManager.query(query).use { cursor ->
            if (!cursor.moveToFirst()) return mapOf("state" to "failed")
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val received = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                getVerifiedFile().parentFile?.mkdirs()
                // Copy into internal storage and verify there before promoting it to the verified file.
                val candidate = File(getVerifiedFile().parentFile, "candidate-update.apk")
                try {
                    getDownloadFile().inputStream().use { input -> candidate.outputStream().use { output -> input.copyTo(output) } }
                    verifyDownloadedFile(candidate)
                    // The old verified file is deleted first so that the rename is not blocked by
                    // an existing target.
                    getVerifiedFile().delete()
                    if (!candidate.renameTo(getVerifiedFile())) throw UpdateException("storage_unavailable")
                    getVerifiedFile().setReadOnly()
                    // Setting id to -1 sends later polls to the ready branch above; the
                    // DownloadManager entry and its file are then removed.
                    prefs.edit().putBoolean("ready", true).putLong("id", -1).commit()
                    downloadManager.remove(id)
                    return mapOf("state" to "ready", "received" to getVerifiedFile().length(), "total" to getVerifiedFile().length())
                } catch (error: Exception) {
                    // Any copy, verification or rename error deletes the candidate and clears all
                    // state before rethrowing, so the next startDownload begins from scratch.
                    candidate.delete()
                    resetDownload()
                    throw error
                }
            }
            // For example, STATUS_PAUSED is reported as waiting_network along with the byte counts
            // read so far; statuses not listed here are reported as failed.
            val state = when (status) {
                DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PENDING -> "downloading"
                DownloadManager.STATUS_PAUSED -> "waiting_network"
                else -> "failed"
            }
            return mapOf("state" to state, "received" to received, "total" to total)
        }
    }

    fun installApk(): String {
        // From Android O on, the user must allow this app to install packages; the settings screen
        // is opened and the caller must call again after permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            activity.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                )
            )
            return "permission_required"
        }
        // The content URI with a read grant lets the installer open the file from the app's
        // private storage.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", getVerifiedFile())
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        return "installer_opened"
    }

    fun resetDownload() {
        val id = prefs.getLong("id", -1)
        if (id >= 0) downloadManager.remove(id)
        // Deletes every file in the internal updates directory, both the candidate and the
        // verified APK.
        getVerifiedFile().parentFile?.listFiles()?.forEach { it.delete() }
        getDownloadFile().delete()
        prefs.edit().clear().commit()
    }

    fun getDownloadFile(): File {
        // getExternalFilesDir returns null when shared storage is unavailable, which is reported
        // as storage_unavailable.
        return File(context.getExternalFilesDir(null) ?: throw UpdateException("storage_unavailable"), "updates/club-update-download.apk")
    }

    fun getVerifiedFile(): File {
        return File(context.filesDir, "updates/verified-update.apk")
    }

    // Accepts only newer builds with well-formed metadata, served over HTTPS from the expected host.
    fun validateRequest(url: String, sha: String, version: String, build: Long) {
        val info = context.packageManager.getPackageInfo(
            context.packageName,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            }
        )
        val installedBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION") info.versionCode.toLong()
        }
        val staging = context.packageName.endsWith(".staging")
        // For example, version 1.2.3 passes but 1.2 or v1.2.3 do not, and a build equal to the
        // installed one is rejected just like an older one.
        if (!sha.matches(Regex("[a-f0-9]{64}")) || !version.matches(Regex("[0-9]+\\.[0-9]+\\.[0-9]+")) || build <= installedBuild) {
            throw UpdateException("invalid_metadata")
        }
        val source = try { URI(url) } catch (error: Exception) { throw UpdateException("unsafe_source") }
        // A URL without an explicit port counts as port 443, so it passes for release packages but
        // not for packages ending in .staging.
        val port = if (source.port == -1) 443 else source.port
        if (source.scheme != "https" || source.host != "api.vendor.example" ||
            source.path?.contains("/downloads/") != true ||
            source.path?.endsWith(".apk") != true ||
            source.userInfo != null || source.fragment != null ||
            port != if (staging) 8433 else 443
        ) {
            throw UpdateException("unsafe_source")
        }
    }

    // Checks the file's digest, package name, build, version name and signers against the stored request.
    fun verifyDownloadedFile(file: File) {
        val url = prefs.getString("url", "") ?: ""
        val sha = prefs.getString("sha", "") ?: ""
        val version = prefs.getString("version", "") ?: ""
        // The stored request is checked again, which also rejects it once the installed build has
        // caught up with the downloaded one.
        validateRequest(
            url,
            sha,
            version,
            prefs.getLong("build", 0)
        )
        // The file's digest must equal the stored sha string exactly.
        if (!file.isFile || sha != file.inputStream().use { DigestUtils.digest(it) }) {
            throw UpdateException("verification_failed")
        }

        val archiveFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        }
        val archive = context.packageManager.getPackageArchiveInfo(
            file.absolutePath,
            archiveFlags
        ) ?: throw UpdateException("verification_failed")
        val currentInfo = context.packageManager.getPackageInfo(
            context.packageName,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            }
        )
        val archiveBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            archive.longVersionCode
        } else {
            @Suppress("DEPRECATION") archive.versionCode.toLong()
        }
        val requestedVersion = prefs.getString("version", "") ?: ""
        // Any suffix after the first hyphen is dropped, so versionName 1.2.3-beta matches a
        // requested version of 1.2.3.
        val archiveVersion = archive.versionName?.substringBefore('-')
        val currentSigners = collectSignerHashes(currentInfo)
        val archiveSigners = collectSignerHashes(archive)
        // The archive must be the same package with the requested build and version, and its set
        // of signer digests must be non-empty and equal to the installed app's set.
        if (context.packageName != archive.packageName ||
            prefs.getLong("build", 0) != archiveBuild ||
            requestedVersion != archiveVersion ||
            archiveSigners.isEmpty() ||
            currentSigners != archiveSigners
        ) {
            throw UpdateException("verification_failed")
        }
    }

    companion object {
        // Digests of the signing certificates of the given package.
        fun collectSignerHashes(info: PackageInfo): Set<String> {
            val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P on, the signers of the APK contents are used; if none are
                // available, an empty set is returned, which verifyDownloadedFile rejects.
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION") info.signatures
            } ?: return emptySet()

            return signers.map { signature ->
                DigestUtils.digest(ByteArrayInputStream(signature.toByteArray()))
            }.toSet()
        }
    }
}
