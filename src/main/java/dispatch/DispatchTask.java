/*
 * Packs one of several small jobs into a Runnable so it can be posted to an executor or the UI
 * thread. The kind field picks the branch in run, and the three payload fields carry that branch's
 * arguments, which are cast back to the types the branch expects. Branches cover scheduling a
 * transport event on a registered backend, finishing fragment view transitions, handing an intent
 * to messaging, serving updater method-channel calls, and forwarding to Firebase and WebView
 * plugin helpers. The updater branch posts its outcome through runOnUiThread, either as a UiTask
 * or as a kind 5 DispatchTask that reports the error.
 */
package dispatch;

import events.EventContext;
import events.ScheduleContext;
import events.TransportEvent;

import D0.f_2;

import A0.c_2;

import tokens.TokenHolder;

import ui.UiTask;

import app.updater.ApkUpdater;
import app.updater.UpdateException;

import callbacks.ResultCallback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.D0_2;
import androidx.fragment.app.H_2;
import androidx.fragment.app.n_2;

import com.google.firebase.messaging.g_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.Map;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run: 0 to 8 have their own cases, and any other value falls to the
     * default WebView client-certificate branch.
     */
    public final int kind;
    /**
     * The meaning and runtime type of each payload depend on kind; a mismatch surfaces as a
     * ClassCastException in run.
     */
    public final Object payload1;
    public final Object payload2;
    public final Object payload3;

    /**
     * Builds a kind 0 task; only host, event and extra are kept in the payloads.
     */
    public DispatchTask(PluginHost host, TransportEvent event, EventContext context, ScheduleContext extra) {
        this.kind = 0;
        this.payload1 = host;
        this.payload2 = event;
        this.payload3 = extra;
    }

    /**
     * General form used for every other kind; note that kind comes last in the argument order.
     */
    public DispatchTask(Object payload1, Object payload2, Object payload3, int kind) {
        this.kind = kind;
        this.payload1 = payload1;
        this.payload2 = payload2;
        this.payload3 = payload3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object arg3 = this.payload3;
        Object arg2 = this.payload2;
        Object arg1 = this.payload1;
        Map map = null;
        switch (kind) {
            case 0:
                PluginHost host = (PluginHost) arg1;
                TransportEvent event = (TransportEvent) arg2;
                ScheduleContext extra = (ScheduleContext) arg3;
                String backendName = event.backendName;
                Logger logger = PluginHost.LOGGER;
                try {
                    // Backends are looked up by the event's backend name; an unknown name is
                    // logged and the event is dropped.
                    f_2 transportBackend = host.backends.get(backendName);
                    if (transportBackend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        return;
                    }
                    host.scheduler.execute(new ScheduledEvent(host, event, ((c_2) transportBackend).a(extra), 0));
                    return;
                } catch (Exception exc) {
                    logger.warning("Error scheduling event " + exc.getMessage());
                    return;
                }
            case 1:
                ViewGroup viewGroup = (ViewGroup) arg1;
                View view = (View) arg2;
                androidx.fragment.app.e_2 effect = (androidx.fragment.app.e_2) arg3;
                // These checks throw if the container or the effect is null, before any view work
                // starts.
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                Intrinsics.checkNotNullParameter(effect, "this$0");
                // Ends the view's transition in the container, then passes the effect to the
                // object reached through effect.c.
                viewGroup.endViewTransition(view);
                effect.c.a_3.c(effect);
                return;
            case 2:
                D0_2 operation = (D0_2) arg1;
                D0_2 operation2 = (D0_2) arg2;
                n_2 pair = (n_2) arg3;
                H_2 inFragment = operation.c;
                H_2 outFragment = operation2.c;
                boolean useOutFragment = pair.o;
                Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                // pair.o chooses whether the outgoing or the incoming fragment's enter transition
                // callback is read.
                if (useOutFragment) {
                    outFragment.getEnterTransitionCallback();
                } else {
                    inFragment.getEnterTransitionCallback();
                }
                return;
            case 3:
                g_2 messaging = (g_2) arg1;
                Intent intent = (Intent) arg2;
                ResultCallback resultCallback = (ResultCallback) arg3;
                messaging.getClass();
                try {
                    messaging.handleIntent(intent);
                    return;
                } finally {
                    resultCallback.complete(null);
                }
            case 4:
                MethodCall call = (MethodCall) arg1;
                ApkUpdater updater = (ApkUpdater) arg2;
                Activity activity = updater.activity;
                MethodChannel.Result result = (MethodChannel.Result) arg3;
                try {
                    String method = call.method;
                    if (method != null) {
                        // Matching on the hash first and then confirming with equals accepts only
                        // the exact names start, status and cancel; a different name with a
                        // colliding hash still reaches the verify branch.
                        int hashCode = method.hashCode();
                        if (hashCode != -1367724422) {
                            if (hashCode != -892481550) {
                                if (hashCode == 109757538 && method.equals("start")) {
                                    // A missing url, sha256 or version becomes an empty string,
                                    // and a missing buildNumber becomes 0, before startDownload
                                    // runs.
                                    String url = (String) call.argument("url");
                                    if (url == null) {
                                        url = "";
                                    }
                                    String sha256 = (String) call.argument("sha256");
                                    if (sha256 == null) {
                                        sha256 = "";
                                    }
                                    String version = (String) call.argument("version");
                                    if (version == null) {
                                        version = "";
                                    }
                                    Number number = (Number) call.argument("buildNumber");
                                    map = updater.startDownload(url, sha256, version, number != null ? number.longValue() : 0L);
                                } else {
                                    // Any method other than start, status or cancel, including a
                                    // null method, verifies the downloaded file and leaves map
                                    // null.
                                    updater.verifyDownloadedFile(updater.getVerifiedFile());
                                }
                            } else if (method.equals("status")) {
                                map = updater.downloadStatus();
                            } else {
                                updater.verifyDownloadedFile(updater.getVerifiedFile());
                            }
                        } else if (method.equals("cancel")) {
                            // cancel only resets the download, so the UI task receives a null map.
                            updater.resetDownload();
                        } else {
                            updater.verifyDownloadedFile(updater.getVerifiedFile());
                        }
                    } else {
                        updater.verifyDownloadedFile(updater.getVerifiedFile());
                    }
                    // The UI task receives the map from start or status, or null for every other
                    // method.
                    activity.runOnUiThread(new UiTask(updater, result, call, map, 1));
                    return;
                } catch (Exception e) {
                    // An UpdateException supplies its own error code; any other exception, such as
                    // a ClassCastException from a non-string url argument, is reported as
                    // download_failed.
                    String failureCode = e instanceof UpdateException ? ((UpdateException) e).getCode() : "download_failed";
                    activity.runOnUiThread(new DispatchTask(updater, result, failureCode, 5));
                    return;
                }
            case 5:
                ApkUpdater failedUpdater = (ApkUpdater) arg1;
                MethodChannel.Result errorResult = (MethodChannel.Result) arg2;
                String errorCode = (String) arg3;
                // Nothing is reported once the activity is destroyed, so the result stays
                // unanswered in that case.
                if (failedUpdater.activity.isDestroyed()) {
                    return;
                }
                // Reports the error code with a fixed user-facing message and no details.
                errorResult.error(errorCode, "Pembaruan belum dapat dilanjutkan.", null);
                return;
            case 6:
                // Kinds 6 to 8 and the default branch only forward their three payloads to static
                // plugin helpers.
                FlutterFirebaseCorePlugin.n((FlutterFirebaseCorePlugin) arg1, (TokenHolder) arg2, (ResultCallback) arg3);
                return;
            case 7:
                FlutterFirebaseMessagingPlugin.p((FlutterFirebaseMessagingPlugin) arg1, (Map) arg2, (ResultCallback) arg3);
                return;
            case 8:
                WebViewClientProxyApi.WebViewClientImpl.e((WebViewClientProxyApi.WebViewClientImpl) arg1, (WebView) arg2, (WebResourceRequest) arg3);
                return;
            default:
                WebViewClientProxyApi.WebViewClientImpl.s((WebViewClientProxyApi.WebViewClientImpl) arg1, (WebView) arg2, (ClientCertRequest) arg3);
                return;
        }
    }
}
