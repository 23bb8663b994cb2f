// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** The keys given per platform. */
public class PlatformConfig {
    static final Map<String, String> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin.appId", appId);
        KEYS.put("weixin.secret", appSecret);
    }

    public static void setWXFileProvider(String authority) {
        KEYS.put("weixin.fileProvider", authority);
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qq.appId", appId);
        KEYS.put("qq.key", appKey);
    }

    public static void setQQFileProvider(String authority) {
        KEYS.put("qq.fileProvider", authority);
    }
}
