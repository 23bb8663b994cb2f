/*
 * Connects the image viewer's action hooks to Flutter. Each handler method sends a named message
 * through DDPluginHandler.sendToFlutter, and only searchImage adds an argument map. download is
 * the only call that passes a MethodChannel.Result, turning the Flutter reply or a failed send
 * into the callback's success or onFailure.
 */
package com.pelbetix.app.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelbetix.app.imageviewer.ImageActionHolder;
import com.pelbetix.app.plugin.DDPluginHandler;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class FlutterImageViewerBridge implements ImageActionHolder.ImageActionHandler {
    @Override
    public void goLogin() {
        DDPluginHandler.sendToFlutter("goLogin", null);
    }

    @Override
    public void download(final ImageActionHolder.ImageActionCallback callback) {
        // A Flutter error passes only its message to onFailure. An unimplemented handler, or a Dart
        // side that does not listen yet, passes an empty message.
        boolean sent = DDPluginHandler.sendToFlutter("download", null, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                callback.success(result);
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void notImplemented() {
                callback.onFailure("");
            }
        });
        // A false return from sendToFlutter is reported to the callback as a failure with an empty
        // message, the same as notImplemented.
        if (!sent) {
            callback.onFailure("");
        }
    }

    @Override
    public void searchImage(String imagePath) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("imagePath", imagePath);
        DDPluginHandler.sendToFlutter("searchImage", map);
    }

    @Override
    public void pointsTask() {
        DDPluginHandler.sendToFlutter("pointsTask", null);
    }
}
