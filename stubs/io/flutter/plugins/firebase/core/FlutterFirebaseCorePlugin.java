// Stand-in for the Firebase core Flutter plugin: n hands the holder's token to the callback.
package io.flutter.plugins.firebase.core;

import callbacks.ResultCallback;

import tokens.TokenHolder;

public class FlutterFirebaseCorePlugin {
    public static void n(FlutterFirebaseCorePlugin plugin, TokenHolder holder, ResultCallback callback) {
        callback.complete(holder.token);
    }
}
