// Stand-in for Umeng push (a push service no registry serves).
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A push message: its raw JSON and the "extra" key-value pairs it carries. */
public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }

    public Map<String, String> getExtra() {
        JSONObject extra = raw.optJSONObject("extra");
        if (extra == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, extra.isNull(key) ? null : extra.optString(key));
        }
        return map;
    }
}
