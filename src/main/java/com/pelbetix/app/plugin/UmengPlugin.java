/*
 * Serves the "umeng_plugin" Flutter channel, routing analytics events, SDK start-up, WeChat login
 * and social sharing to the app's Umeng wrappers. Each instance keeps the Activity that the share
 * and login helpers need as their host. initUmeng sets the privacy flag before starting the
 * third-party SDKs and messaging. The share and login handlers call ThirdPartySdk.initShare
 * themselves before acting. A web share replies 0 and also pushes an "onShareResult" event through
 * DDPluginHandler, carrying the caller's logData back unchanged.
 */
package com.pelbetix.app.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetix.app.App;
import com.pelbetix.app.ThirdPartySdk;
import com.pelbetix.app.umeng.share.SharePlatform;
import com.pelbetix.app.umeng.share.ShareManager;
import com.pelbetix.app.umeng.statistics.StatisticsHelper;
import com.pelbetix.app.utils.AppUtils;
import com.pelbetix.app.utils.MsgUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.JsonUtils;

public class UmengPlugin implements MethodChannel.MethodCallHandler {
    private static final String LOG_TAG = "UmengPlugin";

    /**
     * Host activity handed to ShareManager and ThirdPartySdk.wechatLogin.
     */
    private final Activity activity;

    public UmengPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void register(Activity activity, BinaryMessenger binaryMessenger) {
        MethodChannel channel = new MethodChannel(binaryMessenger, "umeng_plugin");
        channel.setMethodCallHandler(new UmengPlugin(activity));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Logs the full argument payload of every call.
        Log.i(LOG_TAG, "onMethodCall " + call.arguments);
        switch (call.method) {
            case "onEvent":
                reportEvent(call, result);
                break;
            case "initUmeng":
                initUmeng(call, result);
                break;
            case "wechatLogin":
                wechatLogin(call, result);
                break;
            case "shareImageFile":
                shareImageFile(call, result);
                break;
            case "shareWeb":
                shareWeb(call, result);
                break;
            case "getUMChannel":
                getUmChannel(call, result);
                break;
            case "submitPolicyGrantResult":
                submitPolicyGrantResult(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Each name goes through SHARE_MEDIA.convertToEmun, and names it maps to null are dropped.
     * Given two names of which one is not recognised, the result is a one-element array; a null
     * list gives an empty array.
     */
    private SHARE_MEDIA[] toShareMediaArray(List<String> shareMediaNames) {
        List<SHARE_MEDIA> mediaList = new ArrayList<>();
        if (shareMediaNames != null) {
            for (String shareMediaName : shareMediaNames) {
                SHARE_MEDIA media = SHARE_MEDIA.convertToEmun(shareMediaName);
                if (media != null) {
                    mediaList.add(media);
                }
            }
        }
        // The array is sized to the kept entries, so it never holds null slots.
        SHARE_MEDIA[] medias = new SHARE_MEDIA[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++) {
            medias[i] = mediaList.get(i);
        }
        return medias;
    }

    // 获取友盟渠道
    private void getUmChannel(@NonNull MethodCall call, MethodChannel.Result result) {
        // Replies with whatever channel string AppUtils reports.
        String umengChannel = AppUtils.getUmengChannel();
        result.success(umengChannel);
    }

    private void initUmeng(@NonNull MethodCall call, MethodChannel.Result result) {
        // The flag is set before the two init calls, so any code they run that reads
        // AppUtils.privacyAgreed already sees true.
        AppUtils.privacyAgreed = Boolean.TRUE;
        ThirdPartySdk.init(App.getInstance());
        MsgUtils.initMsg();
        result.success(0);
    }

    /**
     * Matching ignores case, so "Preview" also selects preview mode; null or any other value falls
     * through to release mode.
     */
    private void setMiniProgramEnv(String miniMode) {
        // 发布模式:正式调试模式
        if ("preview".equalsIgnoreCase(miniMode)) {
            Config.setMiniPreView();
        }
        // 测试模式:开发调试模式
        else if ("test".equalsIgnoreCase(miniMode)) {
            Config.setMiniTest();
        }
        // 正式模式:已经发布
        else {
            Config.setMini();
        }
    }

    /**
     * Reads all share fields from the call arguments, then chooses a mini-program share or a plain
     * web-page share.
     */
    private void shareWeb(@NonNull MethodCall call, MethodChannel.Result result) {
        ThirdPartySdk.initShare(App.getInstance());
        String url = call.argument("url");
        String title = call.argument("title");
        String image = call.argument("thumbUrl");
        String desc = call.argument("description");
        String minProgramPath = call.argument("minPath");
        String minProgramOriginalID = call.argument("minUserId");
        String minProgramEnv = call.argument("minType");
        String shareMediaName = call.argument("shareMedia");
        // 透传内容，随 onShareResult 回传给 Flutter
        Object logData = call.argument("logData");
        // shareMedia must exactly match the name of a SharePlatform constant.
        SharePlatform shareMedia = SharePlatform.valueOf(shareMediaName);
        // 分享到微信小程序
        if (!TextUtils.isEmpty(minProgramPath) && shareMedia == SharePlatform.WEIXIN) {
            // The environment is set before the share call, because the share call reads it.
            setMiniProgramEnv(minProgramEnv);
            ShareManager.shareWebPageFull(activity, shareMedia, null, url, image, 0, title, desc, minProgramPath, minProgramOriginalID);
        } else {
            // 普通分享
            ShareManager.shareWebPage(activity, shareMedia, null, null, url, title, image, desc);
        }

        // Fires as soon as the share call returns and always reports code 0, so Flutter gets this
        // event in addition to the direct reply.
        notifyShareResult(logData);
        result.success(0);
    }

    /**
     * Builds the event map with a fixed code of 0 and the caller's logData passed through as-is,
     * even if it is null.
     */
    private void notifyShareResult(Object logData) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 0);
        map.put("logData", logData);
        DDPluginHandler.sendToFlutter("onShareResult", map);
    }

    public void shareImageFile(@NonNull MethodCall call, MethodChannel.Result result) {
        ThirdPartySdk.initShare(App.getInstance());
        String imagePath = call.argument("imagePath");
        String shareMediaName = call.argument("shareMedia");
        SharePlatform shareMedia = SharePlatform.valueOf(shareMediaName);
        // 普通分享
        ShareManager.shareImagePath(activity, shareMedia, null, imagePath);

        result.success(0);
    }

    private void wechatLogin(@NonNull MethodCall call, MethodChannel.Result result) {
        ThirdPartySdk.initShare(App.getInstance());
        // The result is handed to ThirdPartySdk.wechatLogin, which is responsible for replying, so
        // this method does not reply itself.
        ThirdPartySdk.wechatLogin(activity, result);
    }

    private SharePlatform parseShareType(String shareMediaName) {
        SharePlatform[] values = SharePlatform.values();
        for (SharePlatform value : values) {
            if (value.name().equals(shareMediaName)) {
                return value;
            }
        }
        return null;
    }

    private void submitPolicyGrantResult(@NonNull MethodCall call, MethodChannel.Result result) {
        // Only an argument that is exactly Boolean true counts as granted, so null or the string
        // "true" gives false.
        boolean granted = Boolean.TRUE.equals(call.arguments);
        StatisticsHelper.submitPolicyResult(App.getInstance().getApplicationContext(), granted);
        result.success(0);
    }

    /**
     * 上传统计事件
     */
    public void reportEvent(@NonNull MethodCall call, MethodChannel.Result result) {
        // An empty or missing key returns before anything is recorded. With no "value" string the
        // event is recorded alone; otherwise the string is parsed as JSON. {"value":"home"}
        // records label "home", and {"map":{"a":"1"}} records the map {a=1}. Malformed JSON is
        // printed and ignored, and the call still replies 0.
        String event = call.argument("key");
        if (TextUtils.isEmpty(event)) return;

        String valueJson = call.argument("value");
        if (valueJson == null || valueJson.length() == 0) {
            StatisticsHelper.onEvent(App.getInstance().getApplicationContext(), event);
        } else {
            try {
                JSONObject json = new JSONObject(valueJson);
                // "value" takes precedence, so a payload carrying both "value" and "map" is
                // recorded as a label only.
                if (json.has("value")) { // 用label记录
                    String val = json.optString("value");
                    if (!TextUtils.isEmpty(val)) {
                        StatisticsHelper.onEventLabel(App.getInstance().getApplicationContext(), event, val);
                    }
                } else if (json.has("map")) { // 用map记录
                    Map<String, String> valueMap = JsonUtils.toStringMap(json.optJSONObject("map"));
                    // An empty or missing map records nothing.
                    if (valueMap.size() > 0) {
                        StatisticsHelper.onEventValueMap(App.getInstance().getApplicationContext(), event, valueMap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result.success(0);
    }
}
