package com.pelbetix.app;

import android.app.Activity;

import com.pelbetix.app.umeng.share.ShareCallback;
import com.pelbetix.app.umeng.share.ShareManager;
import com.pelbetix.app.umeng.share.SharePlatform;
import com.pelbetix.app.umeng.statistics.StatisticsHelper;
import com.pelbetix.app.utils.AppUtils;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Starts the third-party SDKs once the user has agreed to the privacy policy: analytics, then
 * sharing and WeChat sign-in.
 */
public final class ThirdPartySdk {
    /** Placeholders, as in WxPayManager: the real WeChat keys are given at release. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static boolean shareReady;

    private ThirdPartySdk() {
    }

    public static void init(App app) {
        StatisticsHelper.initChannel(app, AppUtils.getUmengChannel());
        initShare(app);
    }

    public static synchronized void initShare(App app) {
        if (shareReady) {
            return;
        }
        ShareManager.init(app);
        ShareManager.setWeChatKeys(app, WECHAT_APP_ID, WECHAT_APP_SECRET);
        shareReady = true;
    }

    /**
     * Signs in with WeChat and replies once: the sign-in data (with its "code"), error "1" when
     * it fails (WeChat missing, say) or error "2" when the user cancels.
     */
    public static void wechatLogin(Activity activity, MethodChannel.Result result) {
        ShareManager.getUserInfo(activity, SharePlatform.WEIXIN, new ShareCallback() {
            @Override
            public void onStart(SharePlatform platform) {
            }

            @Override
            public void onComplete(SharePlatform platform, int action, Map<String, String> data) {
                result.success(data);
            }

            @Override
            public void onError(SharePlatform platform, int action, Throwable error) {
                result.error("1", error == null ? "" : error.getMessage(), null);
            }

            @Override
            public void onCancel(SharePlatform platform, int action) {
                result.error("2", "取消登录", null);
            }
        });
    }
}
