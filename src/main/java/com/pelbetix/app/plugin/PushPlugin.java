package com.pelbetix.app.plugin;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the Dart side that a push notification was clicked.
 */
public class PushPlugin {
    /** A click that came before Dart listened; sent once it calls setMethodCallHandler. */
    private static Map<String, Object> pendingClick;

    private PushPlugin() {
    }

    /** Sends "onPushClick" {message, cold_start} on the dd_plugin channel, or keeps it until Dart listens. */
    public static void reportClick(UMessage message, boolean coldStart) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("message", message.getRaw().toString());
        arguments.put("cold_start", coldStart);
        pendingClick = DDPluginHandler.sendToFlutter("onPushClick", arguments) ? null : arguments;
    }

    static void sendPendingClick() {
        if (pendingClick != null && DDPluginHandler.sendToFlutter("onPushClick", pendingClick)) {
            pendingClick = null;
        }
    }
}
