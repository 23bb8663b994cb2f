package com.pelbetix.app.push;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reads the payload that an IM offline push puts into the intent of its notification click.
 */
public final class OfflineMessageParser {

    private OfflineMessageParser() {
    }

    /** The intent's extras as one JSON object, or null when it carries none. */
    public static String getOfflineMessage(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        JSONObject message = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                message.put(key, JSONObject.wrap(extras.get(key)));
            } catch (Exception ignored) {
                // A value JSON can't hold is left out.
            }
        }
        return message.toString();
    }
}
