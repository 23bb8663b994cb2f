/*
 * Keeps the WebView user-agent string in memory and in preferences, together with the time it was
 * last read. getUserAgent(false) returns the cached value and does no other work. With true, it
 * reuses a cached value less than three days old and otherwise reads a fresh one from a temporary
 * WebView.
 */
package com.melnodex.msg.ad;

import android.text.TextUtils;
import android.webkit.WebView;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.utils.PrefsUtil;

/**
 * 缓存用户UA
 */
public class UserAgentCache {
    private volatile static UserAgentCache instance = null;

    private static final String UA_KEY = "SP_UA";
    private static final String UA_TIME_KEY = "SP_UA_TIME";
    private String userAgent = "";

    private UserAgentCache() {
        userAgent = PrefsUtil.getString(UA_KEY);
    }

    public static UserAgentCache getInstance() {
        if (instance == null) {
            synchronized (UserAgentCache.class) {
                if (instance == null) {
                    instance = new UserAgentCache();
                }
            }
        }
        return instance;
    }

    public String getUserAgent(boolean refresh) {
        if (!refresh) {
            return userAgent;
        }
        if (!TextUtils.isEmpty(userAgent)) {
            long updateTime = PrefsUtil.getLong(UA_TIME_KEY,0);
            if (updateTime>0) {
                // Three days is 259,200,000 ms, which fits in an int.
                if ((System.currentTimeMillis()- updateTime) < (3*24*60*60*1000)) {
                    return userAgent;
                }
            }
        }
        // If creating the WebView or reading it throws, the old cached value is returned.
        try {
            WebView webView = new WebView(MsgSdk.getApplication());
            updateUserAgent(webView);
            webView.destroy();
        } catch (Exception e) {
        }
        return userAgent;
    }

    public void updateUserAgent(WebView webView) {
        if (webView == null || MsgSdk.getApplication() == null) {
            return;
        }
        try {
            String ua = webView.getSettings().getUserAgentString();
            if (!TextUtils.equals(ua,userAgent)) {
                if (TextUtils.isEmpty(userAgent)) {

                }
                userAgent = ua;
                PrefsUtil.putString(UA_KEY,userAgent);
            }
            // The timestamp is updated even when the string did not change, which starts the
            // three-day window again.
            PrefsUtil.putLong(UA_TIME_KEY,System.currentTimeMillis());
        } catch (Exception e) {

        }
    }

}
