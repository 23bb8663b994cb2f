/*
 * Lists each sign-in and sharing call the app can make to the share SDK, each picked by a
 * SharePlatform. ShareManager holds one ShareApiImpl behind this interface and exposes only some
 * of these calls. Results come back through listeners, not return values. Shares report to a
 * ShareActionCallback, whose onError carries a ShareException code, and authorize and getUserInfo
 * report to a ShareCallback with the SDK's action code and a string map. ThirdPartySdk calls init
 * and then setWeChatKeys once, before any WeChat sign-in.
 */
package com.pelbetix.app.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Sign-in and sharing through the share SDK, by SharePlatform.
 */
public interface ShareApi {
    void setQqKeys(Context context, String qqAppId, String qqAppKey);

    void setWeChatKeys(Context context, String wechatAppId, String wechatAppKey);

    void setAppChannel(Context context, String channel);

    void setPlatformKeys(Context context, String umengAppKey, String umengMessageSecret, String channel);

    void setDebugMode(boolean debug);

    void init(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void release(Activity activity);

    /**
     * These two queries, with isPlatformInstalled below, are the only calls that answer directly
     * instead of through a listener.
     */
    boolean isAuthorized(Activity activity, SharePlatform sharePlatform);

    boolean isPlatformInstalled(Activity activity, SharePlatform sharePlatform);

    void shareImagePath(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String imagePath);

    void getUserInfo(Activity activity, SharePlatform sharePlatform, ShareCallback listener);

    void authorize(Activity activity, SharePlatform sharePlatform, ShareCallback listener);

    void authorizeWithRefresh(Activity activity, SharePlatform sharePlatform, ShareCallback listener, boolean isNeedAuthOnGetUserInfo);

    /**
     * The two shareEmoji overloads differ only in the thumbnail: a URL string here, a resource id
     * in the next one.
     */
    void shareEmoji(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String emojiUrl, String emojiPath, String thumbUrl);

    void shareEmoji(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String emojiUrl, String emojiPath, int thumbResource);

    void shareBitmap(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, Bitmap bitmap);

    void shareFile(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, File file, String text, String url);

    void shareImageResource(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, int imageResource, int thumbResource);

    void shareVideo(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String videoUrl, int thumbResource, String title, String description);

    void shareWebPage(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String text, String webpageUrl, String title, String imagePath, String description);

    /**
     * ShareManager.shareWebPageFull passes its arguments to this call unchanged and in the same
     * order.
     */
    void shareWebPageFull(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String webpageUrl, String compressedImageUrl, int placeHolderResource, String title, String description, String path, String originalId);

    void shareImageUrl(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String imageUrl, int placeHolder);

    void shareMusic(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String musicUrl, String title, int thumbResource, String description, String targetUrl);

    void shareVideoUrl(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String url);

    void shareImageResourceWithText(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String text, int imageResource, int placeHolderResource);

    void shareMusicWithImage(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String musicUrl, String title, String imagePath, String content, String link);

    void shareWebImage(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String text, String link, String title, int thumb, String description);
}
