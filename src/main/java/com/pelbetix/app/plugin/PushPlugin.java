package com.pelbetix.app.plugin;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the Dart side that a push notification was clicked.
 */
public class PushPlugin {

    private PushPlugin() {
    }

    /** Sends "onPushClick" {message, cold_start} on the dd_plugin channel, if Dart listens. */
    public static void reportClick(UMessage message, boolean coldStart) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("message", message.getRaw().toString());
        arguments.put("cold_start", coldStart);
        DDPluginHandler.sendToFlutter("onPushClick", arguments);
    }
}
