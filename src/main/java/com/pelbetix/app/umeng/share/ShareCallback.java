package com.pelbetix.app.umeng.share;

import java.util.Map;

/**
 * The outcome of a sign-in or user info request; action is the share SDK's action code.
 */
public interface ShareCallback {
    void onStart(SharePlatform platform);

    void onComplete(SharePlatform platform, int action, Map<String, String> data);

    void onError(SharePlatform platform, int action, Throwable error);

    void onCancel(SharePlatform platform, int action);
}
