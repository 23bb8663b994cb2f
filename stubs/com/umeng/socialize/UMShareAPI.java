// Stand-in for the Umeng share SDK (a share and sign-in service no registry serves): a share or
// sign-in goes to the target app as the device has it; where the app is missing the listener
// hears an error.
// Sign-in is carried out for WeChat, through the WeChat open SDK and the app's
// WXEntryActivity (WXCallbackActivity); other platforms answer that they can't sign in here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;
    private UMShareConfig config = new UMShareConfig();
    private SHARE_MEDIA pendingPlatform;
    private int pendingAction;
    private UMAuthListener pendingListener;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    private SharedPreferences auth() {
        return context.getSharedPreferences("umeng_socialize_auth", Context.MODE_PRIVATE);
    }

    /**
     * Nothing here reads the stored config, so the need-auth flag changes nothing; in Umeng it
     * makes getPlatformInfo ask for sign-in again.
     */
    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return auth().contains(platform.name());
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorize(activity, platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Ends like doOauthVerify, with only WeChat's code and state; Umeng's getPlatformInfo
        // gives profile fields such as name and icon.
        authorize(activity, platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth().edit().remove(platform.name()).apply();
        if (listener != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<>());
        }
    }

    private void authorize(Activity activity, SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (!isInstall(activity, platform)) {
            listener.onError(platform, action, new IllegalStateException("未安装" + platform.name()));
            return;
        }
        if (platform != SHARE_MEDIA.WEIXIN) {
            listener.onError(platform, action, new UnsupportedOperationException("sign-in with " + platform.name() + " is not available"));
            return;
        }
        String appId = PlatformConfig.KEYS.get("weixin.appId");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = String.valueOf(System.currentTimeMillis());
        listener.onStart(platform);
        if (!api.sendReq(request)) {
            listener.onError(platform, action, new IllegalStateException("WeChat refused the request"));
            return;
        }
        pendingPlatform = platform;
        pendingAction = action;
        pendingListener = listener;
    }

    /** WeChat's answer to a sign-in, handed on by WXCallbackActivity. */
    public void onWXResponse(BaseResp response) {
        UMAuthListener listener = pendingListener;
        pendingListener = null;
        if (listener == null || !(response instanceof SendAuth.Resp)) {
            return;
        }
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, String> data = new HashMap<>();
            data.put("code", ((SendAuth.Resp) response).code);
            data.put("state", ((SendAuth.Resp) response).state);
            auth().edit().putString(pendingPlatform.name(), ((SendAuth.Resp) response).code).apply();
            listener.onComplete(pendingPlatform, pendingAction, data);
        } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(pendingPlatform, pendingAction);
        } else {
            listener.onError(pendingPlatform, pendingAction, new IllegalStateException(response.errStr));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener != null && resultCode == Activity.RESULT_CANCELED && requestCode != 0) {
            UMAuthListener listener = pendingListener;
            pendingListener = null;
            listener.onCancel(pendingPlatform, pendingAction);
        }
    }

    public void release() {
        pendingListener = null;
    }
}
