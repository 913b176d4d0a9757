package ui;

import app.updater.ApkUpdater;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * The reply of an update call, run on the UI thread. Only kind 1 exists: the reply to a call that
 * DispatchTask kind 4 has done.
 */
public final class UiTask implements Runnable {
    public final ApkUpdater updater;
    public final MethodChannel.Result result;
    public final MethodCall call;
    public final Map map;
    public final int kind;

    public UiTask(ApkUpdater updater, MethodChannel.Result result, MethodCall call, Map map, int kind) {
        this.updater = updater;
        this.result = result;
        this.call = call;
        this.map = map;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // As in DispatchTask kind 5, no reply is sent after the activity is destroyed.
        if (this.updater.activity.isDestroyed()) {
            return;
        }
        String method = this.call.method;
        if ("install".equals(method)) {
            this.result.success(this.updater.installApk());
        } else if ("start".equals(method) || "status".equals(method) || "cancel".equals(method)) {
            // map is null for cancel.
            this.result.success(this.map);
        } else {
            this.result.notImplemented();
        }
    }
}
