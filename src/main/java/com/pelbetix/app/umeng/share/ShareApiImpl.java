/*
 * Implements ShareApi on top of the Umeng social SDK. Configuration methods register platform keys
 * and a FileProvider authority. Each share method checks its arguments, runs checkStorage, builds
 * an SDK media object and passes it to a ShareAction whose listener turns SDK events into
 * ShareActionCallback calls, while auth and user-info calls use a UMAuthListener wrapper that
 * forwards to ShareCallback. Platforms cross the boundary by enum name. Failures arrive as
 * negative codes: -1 for SDK or thrown errors, -2 when storage is not mounted, -3 when storage
 * permission is missing and -4 when QQ cannot be reached.
 */
package com.pelbetix.app.umeng.share;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Every public share method runs the same steps in order: a null guard, then checkStorage, then
 * building the media, then ShareAction.share(). An exception from the share call becomes onError
 * with code -1.
 */
class ShareApiImpl implements ShareApi {

    /**
     * Built once, from the first Context given to getFileProviderAuthority, and reused after that.
     * Null means it has not been computed yet.
     */
    private String fileProviderAuthority = null;

    /**
     * 检测是否需要储存信息，若有则检测是否可用
     *
     * @return false: 不可用，true: 可用
     */
    private boolean checkStorage(Context context, SharePlatform platform, final ShareActionCallback callback) {
        // Only QQ and QZONE go through the storage checks. Every other platform returns true at
        // once and never touches the callback.
        if (platform != SharePlatform.QQ && platform != SharePlatform.QZONE) {
            return true;
        }
        // The mount check runs first, so a card that is not mounted reports -2 even when the
        // permissions are also missing.
        if (!isSdCardMounted()) {
            if (callback != null) {
                callback.onError(platform, ShareException.ofMessage(-2, "sd卡不可用"));
            }
            return false;
        }
        // Both the read and the write permission must be granted. Holding only one of them still
        // falls through to the -3 error.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (callback != null) {
            callback.onError(platform, ShareException.ofMessage(-3, "无存取权限"));
        }
        return false;
    }

    /**
     * Appends ".fileprovider" to the package name, so package com.example.demo gives
     * com.example.demo.fileprovider. A later call with a different context gets the cached value
     * unchanged.
     */
    private String getFileProviderAuthority(Context context) {
        if (fileProviderAuthority == null) {
            fileProviderAuthority = context.getPackageName() + ".fileprovider";
        }
        return fileProviderAuthority;
    }

    /**
     * Only the fully mounted state counts. Read-only media or a null state returns false.
     */
    private static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state != null && state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY. A null intent
     * returns false without any query.
     */
    private boolean isIntentResolvable(Context context, Intent intent) {
        if (intent != null) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }
        return false;
    }

    /**
     * Maps by enum constant name, so each SharePlatform constant needs a SHARE_MEDIA constant with
     * the same name for the SDK to get the intended platform.
     */
    private SHARE_MEDIA toShareMedia(SharePlatform sharePlatform) {
        return SHARE_MEDIA.convertToEmun(sharePlatform.name());
    }

    /**
     * Maps back by name through valueOf, which throws IllegalArgumentException when no
     * SharePlatform constant has that name. Such an exception would be raised inside the listener
     * callbacks below.
     */
    private SharePlatform toSharePlatform(SHARE_MEDIA shareMedia) {
        return SharePlatform.valueOf(shareMedia.name());
    }

    /**
     * Wraps a ShareCallback so each SDK auth event reaches it with the platform converted, while
     * action and data pass through untouched. With a null listener every callback does nothing.
     */
    private UMAuthListener createAuthListener(final ShareCallback listener) {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                if (listener != null) {
                    listener.onStart(toSharePlatform(shareMedia));
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> data) {
                if (listener != null) {
                    listener.onComplete(toSharePlatform(shareMedia), action, data);
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                if (listener != null) {
                    listener.onError(toSharePlatform(shareMedia), action, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                if (listener != null) {
                    listener.onCancel(toSharePlatform(shareMedia), action);
                }
            }
        };
    }

    /**
     * Wraps a ShareActionCallback: onResult becomes onSuccess, and each SDK throwable is wrapped
     * as a ShareException with code -1. With a null listener each event does nothing.
     */
    private UMShareListener createShareListener(final ShareActionCallback listener) {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                if (listener != null) {
                    listener.onStart(toSharePlatform(shareMedia));
                }
            }

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                if (listener != null) {
                    listener.onSuccess(toSharePlatform(shareMedia));
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                if (listener != null) {
                    // The -1 code here is the same one used for exceptions caught around share()
                    // calls, so a listener cannot tell the two apart by code.
                    listener.onError(toSharePlatform(shareMedia), ShareException.ofCause(-1, throwable));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                if (listener != null) {
                    listener.onCancel(toSharePlatform(shareMedia));
                }
            }
        };
    }

    /**
     * Keys are registered only when the app key is non-null; the app id is passed on unchecked.
     * The QQ file provider is also set to the cached authority. Any exception is printed and
     * swallowed, so the caller gets no failure signal.
     */
    @Override
    public void setQqKeys(Context context, String qqAppId, String qqAppKey) {
        if (qqAppKey != null) {
            try {
                PlatformConfig.setQQZone(qqAppId, qqAppKey);
                PlatformConfig.setQQFileProvider(getFileProviderAuthority(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern for WeChat: keys are registered only when the key is non-null, the
     * shared authority becomes the WeChat file provider, and exceptions are printed and dropped.
     */
    @Override
    public void setWeChatKeys(Context context, String wechatAppId, String wechatAppKey) {
        if (wechatAppKey != null) {
            try {
                PlatformConfig.setWeixin(wechatAppId, wechatAppKey);
                PlatformConfig.setWXFileProvider(getFileProviderAuthority(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes a null key and secret. Because setPlatformKeys skips UMConfigure.init once it reports
     * initialised, a channel given after init has no effect.
     */
    @Override
    public void setAppChannel(Context context, String channel) {
        setPlatformKeys(context, null, null, channel);
    }

    @Override
    public void setPlatformKeys(Context context, String umengAppKey, String umengMessageSecret, String channel) {
        // init runs only while getInitStatus is false. Later calls with another key, secret or
        // channel leave the first configuration in place.
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.init(context.getApplicationContext(), umengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
        }
        // Runs whether or not init ran here; the returned instance is not kept.
        UMShareAPI.get(context);
    }

    @Override
    public void setDebugMode(boolean debug) {
        UMConfigure.setLogEnabled(debug);
    }

    /**
     * Same as setPlatformKeys with every key and the channel set to null.
     */
    @Override
    public void init(Context context) {
        setPlatformKeys(context, null, null, null);
    }

    /**
     * Forwards activity results to the SDK instance for this activity. A null activity is ignored,
     * and any exception is printed rather than thrown.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        try {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            umShareAPI.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release(Activity activity) {
        UMShareAPI.get(activity).release();
    }

    /**
     * Returns false both for null arguments and for any exception, so false cannot tell "not
     * authorised" apart from a failed lookup.
     */
    @Override
    public boolean isAuthorized(Activity activity, SharePlatform sharePlatform) {
        if (activity == null || sharePlatform == null) {
            return false;
        }
        try {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            return umShareAPI.isAuthorize(activity, toShareMedia(sharePlatform));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception, including one from a null platform inside toShareMedia, is printed and
     * returned as false.
     */
    @Override
    public boolean isPlatformInstalled(Activity activity, SharePlatform sharePlatform) {
        try {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            return umShareAPI.isInstall(activity, toShareMedia(sharePlatform));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null activity, platform or path returns silently without any callback. The same file path
     * backs both the image and its thumbnail.
     */
    @Override
    public void shareImagePath(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String imagePath) {
        if (activity == null || sharePlatform == null || imagePath == null) {
            return;
        }
        // When this returns false, checkStorage has already reported -2 or -3 to the listener.
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        UMImage image = new UMImage(activity, new File(imagePath));
        image.setThumb(new UMImage(activity, new File(imagePath)));
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            // Only exceptions thrown by building or starting the ShareAction land here. Errors the
            // SDK reports later arrive through the share listener.
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }


    /**
     * Sends the image to QQ with an explicit ACTION_SEND intent and skips the SDK. onStart fires
     * before any check, and onSuccess fires as soon as startActivity returns, not when the user
     * finishes in QQ.
     */
    private void shareImageToQQ(Activity activity, String url, final ShareActionCallback listener) {
        if (activity == null) {
            return;
        }
        if (listener != null) {
            listener.onStart(SharePlatform.QQ);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri;
        try {
            // A parse failure reaches the listener as -1 after onStart has already been delivered.
            uri = Uri.parse(url);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(SharePlatform.QQ, ShareException.ofCause(-1, e));
            }
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The explicit component names the QQ app's JumpActivity, so the resolvability check below
        // succeeds only when an activity matches that exact component.
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        if (isIntentResolvable(activity, intent)) {
            try {
                activity.startActivity(intent);
                if (listener != null) {
                    listener.onSuccess(SharePlatform.QQ);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(SharePlatform.QQ, ShareException.ofCause(-1, e));
                }
            }
        } else {
            // Error code -4 is produced only on this path.
            if (listener != null) {
                listener.onError(SharePlatform.QQ, ShareException.ofMessage(-4, "没有安装手机QQ"));
            }
        }
    }



    /**
     * Runs the same doOauthVerify flow as authorize. Whatever the SDK returns reaches the caller
     * as the data map of the wrapped onComplete.
     */
    @Override
    public void getUserInfo(Activity activity, SharePlatform sharePlatform, final ShareCallback listener) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        try {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            // Results arrive through the auth listener; SDK errors reach it with code -1.
            umShareAPI.doOauthVerify(activity, toShareMedia(sharePlatform), createAuthListener(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(sharePlatform, -1, e);
            }
        }
    }

    /**
     * A null activity or platform returns without invoking the listener at all.
     */
    @Override
    public void authorize(Activity activity, SharePlatform sharePlatform, final ShareCallback listener) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        try {
            UMShareAPI umShareAPI = UMShareAPI.get(activity);
            // Results arrive through the auth listener; SDK errors reach it with code -1.
            umShareAPI.doOauthVerify(activity, toShareMedia(sharePlatform), createAuthListener(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(sharePlatform, -1, e);
            }
        }
    }

    /**
     * Calls getPlatformInfo instead of doOauthVerify. When the flag is true, a fresh UMShareConfig
     * asking for auth on user info is installed first. When it is false, no config is set here,
     * and whatever the SDK instance already holds stays in effect.
     */
    @Override
    public void authorizeWithRefresh(Activity activity, final SharePlatform sharePlatform, final ShareCallback listener, boolean isNeedAuthOnGetUserInfo) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        try {
            if (isNeedAuthOnGetUserInfo) {
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(activity).setShareConfig(config);
            }
            // Events go through createAuthListener. Only exceptions thrown out of this call reach
            // the catch below, with action -1.
            UMShareAPI.get(activity).getPlatformInfo(activity, toShareMedia(sharePlatform), createAuthListener(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(sharePlatform, -1, e);
            }
        }
    }

    @Override
    public void shareEmoji(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String emojiUrl, String emojiPath, String thumbUrl) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        // checkStorage runs before the QQ branch, so QQ emoji shares also need mounted storage and
        // both storage permissions.
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        // For QQ, emojiPath is taken as the image URI and handed to shareImageToQQ; emojiUrl and
        // thumbUrl are unused on that path.
        if (sharePlatform == SharePlatform.QQ) {
            shareImageToQQ(activity, emojiPath, listener);
            return;
        }
        UMEmoji umEmoji;
        // A readable local file named by emojiPath becomes the emoji; otherwise emojiUrl is the emoji
        // source. thumbUrl always supplies the thumbnail.
        if (ShareFileUtil.isReadableFilePath(emojiPath)) {
            umEmoji = new UMEmoji(activity, new File(emojiPath));
        } else {
            umEmoji = new UMEmoji(activity, emojiUrl);
        }
        umEmoji.setThumb(new UMImage(activity, thumbUrl));

        // Only the share call sits inside the try. Exceptions from building the UMEmoji or its
        // thumbnail go to the caller, not to the listener.
        try {
            new ShareAction(activity).withMedia(umEmoji)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Variant that takes the thumbnail as a resource id. A thumbResource of 0 or less leaves the
     * emoji without a thumbnail.
     */
    @Override
    public void shareEmoji(Activity activity, SharePlatform sharePlatform, ShareActionCallback listener, String emojiUrl, String emojiPath, int thumbResource) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        // For QQ, emojiPath goes straight to shareImageToQQ as a URI.
        if (sharePlatform == SharePlatform.QQ) {
            shareImageToQQ(activity, emojiPath, listener);
            return;
        }

        UMEmoji umEmoji;
        // A readable file at emojiPath is preferred; otherwise emojiUrl becomes the emoji source.
        if (ShareFileUtil.isReadableFilePath(emojiPath)) {
            umEmoji = new UMEmoji(activity, new File(emojiPath));
        } else {
            umEmoji = new UMEmoji(activity, emojiUrl);
        }

        if (thumbResource > 0) {
            umEmoji.setThumb(new UMImage(activity, thumbResource));
        }
        try {
            new ShareAction(activity).withMedia(umEmoji)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Shares a bitmap with no thumbnail. A null bitmap returns silently, like a null activity or
     * platform.
     */
    @Override
    public void shareBitmap(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, Bitmap bitmap) {
        if (activity == null || sharePlatform == null || bitmap == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        UMImage image = new UMImage(activity, bitmap);
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * The file is sent as file media, text as the message and url as the subject line. Exceptions
     * are printed and then reported as -1.
     */
    @Override
    public void shareFile(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, File file, String text, String url) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            new ShareAction(activity).withFile(file)
                    .withText(text)
                    .withSubject(url)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }

    }

    /**
     * Shares an image given by a resource id, with an optional separate thumbnail resource.
     */
    @Override
    public void shareImageResource(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, int imageResource, int thumbResource) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        // imageResource is used as given; only the thumbnail is skipped for values of 0 or below.
        UMImage image = new UMImage(activity, imageResource);
        if (thumbResource > 0) {
            image.setThumb(new UMImage(activity, thumbResource));
        }
        try {
            new ShareAction(activity).withMedia(image)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Shares a video link with a title and description. Building the UMVideo sits inside the try,
     * so its failures also reach the listener as -1. A thumbResource of 0 or less skips the
     * thumbnail.
     */
    @Override
    public void shareVideo(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String videoUrl, int thumbResource,
                           String title, String description) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            UMVideo video = new UMVideo(videoUrl);
            if (thumbResource > 0) {
                video.setThumb(new UMImage(activity, thumbResource));
            }
            video.setTitle(title);
            video.setDescription(description);
            new ShareAction(activity).withMedia(video)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }


    /**
     * Shares text together with a web-link card. imagePath is passed to UMImage as a string and is
     * optional: null skips the thumbnail. Title and description are set even when null.
     */
    @Override
    public void shareWebPage(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String text, String webpageUrl, String title,
                             String imagePath, String description) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            UMWeb web = new UMWeb(webpageUrl);
            web.setTitle(title);//标题
            if (imagePath != null) {
                web.setThumb(new UMImage(activity, imagePath));  //缩略图
            }
            web.setDescription(description);//描述
            new ShareAction(activity).withText(text)
                    .withMedia(web)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Builds a UMMin with webpageUrl as its link, path as its path and originalId as its user
     * name. Its thumbnail is a UMImage from compressedImageUrl, which gets placeHolderResource as
     * a nested thumbnail when that id is positive. All media objects are built before the try, so
     * only share() failures reach the listener.
     */
    @Override
    public void shareWebPageFull(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String webpageUrl,
                                 String compressedImageUrl, int placeHolderResource, String title, String description, String path, String originalId) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        UMImage image = new UMImage(activity, compressedImageUrl); //网络图片
        if (placeHolderResource > 0) {
            image.setThumb(new UMImage(activity, placeHolderResource));   //压缩图
        }
        UMMin web = new UMMin(webpageUrl);
        web.setThumb(image);
        web.setTitle(title);
        web.setDescription(description);
        web.setPath(path);
        web.setUserName(originalId);
        try {
            new ShareAction(activity).withMedia(web)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * A null imageUrl returns silently. A placeHolder of 0 or less leaves the network image
     * without a thumbnail.
     */
    @Override
    public void shareImageUrl(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String imageUrl, int placeHolder) {
        if (activity == null || sharePlatform == null || imageUrl == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        UMImage umImage = new UMImage(activity, imageUrl); //网络图片
        if (placeHolder > 0) {
            umImage.setThumb(new UMImage(activity, placeHolder));   //压缩图
        }
        try {
            new ShareAction(activity).withMedia(umImage)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * A thumbResource of 0 or less skips the thumbnail. Title and description are set as given.
     */
    @Override
    public void shareMusic(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener,
                                 String musicUrl, String title, int thumbResource, String description, String targetUrl) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            // Sent as a UMusic built from musicUrl, with targetUrl as its target link.
            UMusic uMusic = new UMusic(musicUrl);
            uMusic.setTitle(title);
            if (thumbResource > 0) {
                uMusic.setThumb(new UMImage(activity, thumbResource));
            }
            uMusic.setDescription(description);
            uMusic.setmTargetUrl(targetUrl);
            new ShareAction(activity).withMedia(uMusic)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Although the value is a video link, the url is sent only as plain text with no media object.
     * A null url returns silently.
     */
    @Override
    public void shareVideoUrl(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener, String url) {
        if (activity == null || sharePlatform == null || url == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            new ShareAction(activity).withText(url)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Text and image go out in one ShareAction. A placeHolderResource of 0 or less means no
     * thumbnail.
     */
    @Override
    public void shareImageResourceWithText(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener,
                                  String text, int imageResource, int placeHolderResource) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        // The image comes from the resource id, while text is sent beside it.
        UMImage image = new UMImage(activity, imageResource); //网络图片
        if (placeHolderResource > 0) {
            image.setThumb(new UMImage(activity, placeHolderResource));   //压缩图
        }
        try {
            new ShareAction(activity).withText(text)
                    .withMedia(image)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Works like shareMusic, except the thumbnail comes from the imagePath string and is always
     * set. content becomes the description and link the target URL.
     */
    @Override
    public void shareMusicWithImage(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener,
                                   String musicUrl, String title, String imagePath, String content, String link) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            UMusic uMusic = new UMusic(musicUrl);
            uMusic.setTitle(title);
            uMusic.setThumb(new UMImage(activity, imagePath));
            uMusic.setDescription(content);
            uMusic.setmTargetUrl(link);
            new ShareAction(activity).withMedia(uMusic)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }

    /**
     * Has the same shape as shareWebPage, except the thumbnail is a resource id, skipped when
     * thumb is 0 or less.
     */
    @Override
    public void shareWebImage(Activity activity, SharePlatform sharePlatform, final ShareActionCallback listener,
                              String text, String link, String title, int thumb, String description) {
        if (activity == null || sharePlatform == null) {
            return;
        }
        if (!checkStorage(activity, sharePlatform, listener)) {
            return;
        }
        try {
            UMWeb web = new UMWeb(link);
            web.setTitle(title);//标题
            if (thumb > 0) {
                web.setThumb(new UMImage(activity, thumb));  //缩略图
            }
            web.setDescription(description);//描述
            new ShareAction(activity).withText(text)
                    .withMedia(web)
                    .setPlatform(toShareMedia(sharePlatform))
                    .setCallback(createShareListener(listener))
                    .share();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(sharePlatform, ShareException.ofCause(-1, e));
            }
        }
    }
}
