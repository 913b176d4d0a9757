// Stand-in for Flutter's BinaryMessenger. It keeps each channel's handler; send is the app's Dart
// side calling a method on a named channel, delivered on the main thread as the engine does.
// Calls are passed as objects: no message codec is modelled.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        new Handler(Looper.getMainLooper()).post(() -> handlers.get(channel).onMethodCall(call, result));
    }
}
