package com.storiaclub.storia_customer

import app.updater.ApkUpdater
import dispatch.DispatchTask
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    // Registers the update channel. Each call runs off the UI thread on the updater's executor.
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val updater = ApkUpdater(this)
        updater.channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, updater.channelName)
        updater.channel?.setMethodCallHandler { call, result ->
            updater.executor.execute(DispatchTask(call, updater, result, 4))
        }
    }
}
