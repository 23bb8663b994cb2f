/*
 * Reports the steps of a share made through ShareApi; sign-in and user info report to
 * ShareCallback instead.
 */
package com.pelbetix.app.umeng.share;

/**
 * The outcome of a share.
 */
public interface ShareActionCallback {
    void onStart(SharePlatform platform);

    void onSuccess(SharePlatform platform);

    void onError(SharePlatform platform, ShareException error);

    void onCancel(SharePlatform platform);
}
