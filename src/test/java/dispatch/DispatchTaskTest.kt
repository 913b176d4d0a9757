/*
 * Runs DispatchTask's non-update kinds directly on the test thread and checks what each did to the
 * objects it was given. The four-argument host form goes through a PluginHost whose Scheduler runs
 * each Runnable inline, so the scheduled list is filled before run returns. The other kinds call
 * into fragment operations, messaging, plugin and WebView client objects. Several kinds complete a
 * ResultCallback, whose value is read with a one-second wait.
 */
package dispatch

import A0.c_2
import android.content.Intent
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.D0_2
import androidx.fragment.app.H_2
import androidx.fragment.app.e_2
import androidx.fragment.app.k_2
import androidx.fragment.app.n_2
import callbacks.ResultCallback
import com.google.firebase.messaging.g_2
import events.EventContext
import events.ScheduleContext
import events.TransportEvent
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import scheduling.Scheduler
import java.lang.reflect.Proxy
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord

/** DispatchTask's kinds other than the update channel's, each with the payloads its callers pass. */
@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * If the task never completed the callback, this throws TimeoutException after one second
     * instead of hanging.
     */
    private fun ResultCallback.result() = await(1, TimeUnit.SECONDS)

    @Test
    fun kind0SchedulesTheEventDecoratedByItsBackend() {
        val warnings = mutableListOf<String>()
        // The handler collects the messages logged by PluginHost. LOGGER is static, so the handler
        // stays attached for later tests in the same JVM.
        PluginHost.LOGGER.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { warnings += record.message }
            override fun flush() {}
            override fun close() {}
        })
        // Because the lambda runs each Runnable inline, ScheduledEvent adds to host.scheduled
        // during DispatchTask.run.
        val host = PluginHost(mapOf("cct" to c_2(mapOf("backend" to "cct"))), Scheduler { it.run() })
        val event = TransportEvent("cct")
        DispatchTask(host, event, EventContext(), ScheduleContext(mapOf("priority" to "1"))).run()
        assertSame(event, host.scheduled.single().key)
        // c_2.a lays the backend's entries over a copy of the caller's, so priority is kept and
        // backend is added.
        assertEquals(mapOf("priority" to "1", "backend" to "cct"), host.scheduled.single().value.entries)

        // An unregistered backend name and a null context each add nothing. The first logs the
        // missing name, and the second logs a scheduling error.
        DispatchTask(host, TransportEvent("other"), EventContext(), ScheduleContext(mapOf())).run()
        DispatchTask(host, event, EventContext(), null).run()
        assertEquals(1, host.scheduled.size)
        assertEquals("Transport backend 'other' is not registered", warnings[0])
        assertTrue(warnings[1].startsWith("Error scheduling event"))
    }

    @Test
    fun kind1EndsTheTransitionThenCompletesTheEffect() {
        val operation = D0_2(H_2(null))
        val effect = e_2(k_2(operation))
        val view = View(context)
        val ended = mutableListOf<View>()
        val container = object : FrameLayout(context) {
            // Asserting inside the override proves the view's transition ends before the effect is
            // marked complete on the operation.
            override fun endViewTransition(view: View) {
                assertTrue(operation.completedEffects.isEmpty())
                ended += view
                super.endViewTransition(view)
            }
        }
        DispatchTask(container, view, effect, 1).run()
        assertEquals(listOf(view), ended)
        assertEquals(listOf(effect), operation.completedEffects)
    }

    @Test
    fun kind2ReadsTheCallbackOfTheFragmentThePairNames() {
        val reads = mutableListOf<String>()
        // Each fragment records its name when its enter-transition callback is read.
        fun fragment(name: String) = object : H_2(null) {
            override fun getEnterTransitionCallback(): SharedElementCallback? { reads += name; return null }
        }
        val inOperation = D0_2(fragment("in"))
        val outOperation = D0_2(fragment("out"))
        DispatchTask(inOperation, outOperation, n_2(true), 2).run()
        DispatchTask(inOperation, outOperation, n_2(false), 2).run()
        // With true, the out fragment's callback is read; with false, the in fragment's is read.
        assertEquals(listOf("out", "in"), reads)
        // A missing in fragment throws a NullPointerException naming inFragment, even with true,
        // which reads from the out side.
        val missing = assertThrows(NullPointerException::class.java) { DispatchTask(D0_2(null), outOperation, n_2(true), 2).run() }
        assertTrue(missing.message!!.contains("inFragment"))
    }

    @Test
    fun kind3CompletesTheCallbackAfterTheIntentIsHandled() {
        val messaging = g_2()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        val callback = ResultCallback()
        DispatchTask(messaging, intent, callback, 3).run()
        assertEquals(listOf(intent), messaging.handled)
        // After the intent is handled, the callback completes with null.
        assertEquals(null, callback.result())

        val failing = object : g_2() { override fun handleIntent(intent: Intent) = throw IllegalStateException() }
        val failed = ResultCallback()
        // If handling throws, the exception still reaches the caller, and the callback is
        // completed with null anyway, so a waiter does not sit out its timeout.
        assertThrows(IllegalStateException::class.java) { DispatchTask(failing, intent, failed, 3).run() }
        assertEquals(null, failed.result())
    }

    @Test
    fun kind6CompletesWithTheToken() {
        val callback = ResultCallback()
        DispatchTask(FlutterFirebaseCorePlugin(), tokens.TokenHolder("token-1"), callback, 6).run()
        assertEquals("token-1", callback.result())
    }

    @Test
    fun kind7CompletesWithThePluginsAnswer() {
        val callback = ResultCallback()
        val message = mapOf("messageId" to "m1")
        DispatchTask(FlutterFirebaseMessagingPlugin(), message, callback, 7).run()
        // assertSame shows the callback receives the very map instance that was passed in.
        assertSame(message, callback.result())
    }

    @Test
    fun kind8HandsTheRequestToTheWebViewClient() {
        val client = WebViewClientImpl()
        // The proxy answers null to every method, since only the request's identity is checked.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest
        DispatchTask(client, WebView(context), request, 8).run()
        assertSame(request, client.requests.single())
    }

    @Test
    fun otherKindsCancelTheClientCertificateRequest() {
        // Both a kind above the handled range and a negative kind fall through to cancelling the
        // certificate request.
        for (kind in listOf(9, -1)) {
            var cancelled = 0
            val request = object : ClientCertRequest() {
                override fun getKeyTypes(): Array<String>? = null
                override fun getPrincipals(): Array<Principal>? = null
                override fun getHost() = "example.org"
                override fun getPort() = 443
                // proceed and ignore throw, so any answer other than cancel fails the test.
                override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) = throw AssertionError()
                override fun ignore() = throw AssertionError()
                override fun cancel() { cancelled++ }
            }
            DispatchTask(WebViewClientImpl(), WebView(context), request, kind).run()
            assertEquals(1, cancelled)
        }
    }
}
