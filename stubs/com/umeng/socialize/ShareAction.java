// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/** One share: what, to which platform, and who hears how it went. */
public class ShareAction {
    private final Activity activity;
    private String text;
    private String subject;
    private BaseMediaObject media;
    private File file;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        if (media instanceof UMImage && ((UMImage) media).getFile() != null) {
            file = ((UMImage) media).getFile();
        }
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withFile(File file) {
        this.file = file;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Hands the content to the platform's app with ACTION_SEND. */
    public void share() {
        if (platform == null) {
            return;
        }
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            if (callback != null) {
                callback.onError(platform, new IllegalStateException("未安装" + platform.name()));
            }
            return;
        }
        if (callback != null) {
            callback.onStart(platform);
        }
        // Every share is one plain ACTION_SEND of text and at most one image file; Umeng sends
        // links, music, video and mini programs as cards through the platforms' SDKs.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName());
        String body = text != null ? text : media != null ? media.toText() : "";
        intent.putExtra(Intent.EXTRA_TEXT, body).putExtra(Intent.EXTRA_SUBJECT, subject).setType("text/plain");
        if (file != null) {
            String authority = PlatformConfig.KEYS.getOrDefault(platform.getPackageName().contains("mm")
                    ? "weixin.fileProvider" : "qq.fileProvider", activity.getPackageName() + ".fileprovider");
            Uri uri = FileProvider.getUriForFile(activity, authority, file);
            intent.putExtra(Intent.EXTRA_STREAM, uri).setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
            if (callback != null) {
                // onResult comes once the target app starts, and onCancel never comes; Umeng
                // reports what the platform answers.
                callback.onResult(platform);
            }
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
        }
    }
}
