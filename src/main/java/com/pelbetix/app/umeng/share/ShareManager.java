/*
 * Forwards each static call unchanged to a single ShareApiImpl, so every caller in the app works
 * on the same share SDK state. Only the calls the app uses are exposed. ThirdPartySdk calls init
 * and setWeChatKeys once under its own guard, and WeChat sign-in then goes through getUserInfo.
 */
package com.pelbetix.app.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's entry to sharing and sign-in: one ShareApi behind static calls.
 */
public final class ShareManager {
    /**
     * Created once when ShareManager is first used, before init runs; every method below reads it.
     */
    private static final ShareApi API = new ShareApiImpl();

    private ShareManager() {
    }

    public static void init(Context context) {
        API.init(context);
    }

    public static void setWeChatKeys(Context context, String appId, String appKey) {
        API.setWeChatKeys(context, appId, appKey);
    }

    /** Hands an activity result to the share SDK, whose pending share or sign-in may wait for it. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        API.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void getUserInfo(Activity activity, SharePlatform platform, ShareCallback listener) {
        // Returns at once; the outcome comes later through listener, and ThirdPartySdk's WeChat
        // sign-in turns it into one channel reply.
        API.getUserInfo(activity, platform, listener);
    }

    public static void shareImagePath(Activity activity, SharePlatform platform, ShareActionCallback listener, String imagePath) {
        API.shareImagePath(activity, platform, listener, imagePath);
    }

    public static void shareWebPage(Activity activity, SharePlatform platform, ShareActionCallback listener, String text,
                                    String webpageUrl, String title, String imagePath, String description) {
        API.shareWebPage(activity, platform, listener, text, webpageUrl, title, imagePath, description);
    }

    public static void shareWebPageFull(Activity activity, SharePlatform platform, ShareActionCallback listener, String webpageUrl,
                                        String compressedImageUrl, int placeHolderResource, String title, String description,
                                        String path, String originalId) {
        // Arguments pass through in the same order; compressedImageUrl and placeHolderResource
        // reach the SDK as given.
        API.shareWebPageFull(activity, platform, listener, webpageUrl, compressedImageUrl, placeHolderResource, title,
                description, path, originalId);
    }
}
