// Stand-in for the Firebase messaging Flutter plugin: p answers its Dart side with the map it was
// handed.
package io.flutter.plugins.firebase.messaging;

import callbacks.ResultCallback;

import java.util.Map;

public class FlutterFirebaseMessagingPlugin {
    public static void p(FlutterFirebaseMessagingPlugin plugin, Map map, ResultCallback callback) {
        callback.complete(map);
    }
}
