/*
 * Connects the Flutter channel "video_cache_plugin" to VideoCacheManager, answering "getProxyUrl"
 * with the manager's URL for a source string and "stop" by shutting the manager down.
 */
package com.pelbetix.app.plugin;

import android.util.Log;

import androidx.annotation.NonNull;

import com.soldaren.common.VideoCacheManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VideoCachePlugin implements MethodChannel.MethodCallHandler {
    private static final String TAG = "VideoCachePlugin";

    /**
     * Must run with the engine's messenger before Dart invokes the channel.
     */
    public static void registerWith(BinaryMessenger messenger){
        new MethodChannel(messenger,"video_cache_plugin").setMethodCallHandler(new VideoCachePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        Log.i(TAG,"methodCall " + call.arguments);
        if(call.method.equals("getProxyUrl")){
            // Dart must send the source as a bare string; other argument types throw
            // ClassCastException here.
            String source = (String) call.arguments;
            result.success(VideoCacheManager.getProxyUrl(source));
        }else if(call.method.equals("stop")){
            VideoCacheManager.shutdown();
            // Replies 0 only after shutdown returns, so Dart can await it.
            result.success(0);
        }else{
            // Unknown method names make the Dart call fail as not implemented.
            result.notImplemented();
        }
    }
}
