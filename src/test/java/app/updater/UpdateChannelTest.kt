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
import java.security.MessageDigest

/** The update jobs, called as the app's Dart side calls them on MainActivity's channel. */
@RunWith(RobolectricTestRunner::class)
class UpdateChannelTest {

    data class Failure(val code: String, val message: String?)

    /** What a Dart caller receives: a value, a Failure, or NOT_IMPLEMENTED. */
    class Reply : MethodChannel.Result {
        var received = false
        var value: Any? = null
        override fun success(result: Any?) = answer(result)
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            answer(Failure(errorCode, errorMessage))
        override fun notImplemented() = answer(NOT_IMPLEMENTED)
        private fun answer(value: Any?) { check(!received) { "replied twice" }; this.value = value; received = true }
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity: MainActivity = controller.get()
    private val context: Context = activity.applicationContext
    private val prefs = context.getSharedPreferences("club_apk_update", Context.MODE_PRIVATE)
    private val downloads = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    private fun send(method: String?, arguments: Map<String, Any>? = null): Reply {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.binaryMessenger.send(CHANNEL, MethodCall(method, arguments), reply)
        return reply
    }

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

    @Test
    fun appStartsAndAnswersStatus() {
        val reply = call("status")
        println("MainActivity started; \"status\" on $CHANNEL replied $reply")
        assertEquals(mapOf("state" to "failed"), reply)
    }

    companion object {
        const val CHANNEL = "storia_club/apk_update"
        val NOT_IMPLEMENTED = Any()
    }
}
