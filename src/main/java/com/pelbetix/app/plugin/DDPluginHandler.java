/*
 * Serves the "dd_plugin" method channel between Dart and the Android host: onMethodCall routes
 * each Dart method name to a private helper that reads the arguments, calls a platform service and
 * answers through the MethodChannel Result. The services are location, permissions, the Wx
 * manager, push, image recognition, the app store, APK install and video frames. Native-to-Dart
 * traffic goes through the static sendToFlutter, which sends only after register has created the
 * static channel and Dart has called setMethodCallHandler. Share text and scheme messages that
 * arrive earlier are parked in static fields and flushed at that moment. The channel, the ready
 * flag, the pending values and the recognizer are static, so every handler instance shares them.
 */
package com.pelbetix.app.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelbetix.app.App;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.R;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.pelbetix.app.notification.InternalNotificationManager;
import com.pelbetix.app.notification.NotificationData;
import com.pelbetix.app.push.PushManager;
import com.pelbetix.app.shitu.ShituCallback;
import com.pelbetix.app.shitu.ShituPredictor;
import com.pelbetix.app.shitu.ShituResult;
import com.pelbetix.app.utils.AppUtils;
import com.pelbetix.app.utils.GeoTagTask;
import com.pelbetix.app.utils.LocationHelper;
import com.pelbetix.app.utils.MarketUtils;
import com.pelbetix.app.utils.WxPayManager;
import com.pelbetix.app.vframe.PathCallback;
import com.pelbetix.app.vframe.VideoFrameActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.ui.view.dialog.CommonDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ParseUtils;
import com.soldaren.common.utils.ToastUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is created per register call; it keeps the activity used for permission requests,
 * dialogs and launching screens.
 */
public class DDPluginHandler implements MethodChannel.MethodCallHandler {
    private final static String TAG = "DDPlugin";
    /**
     * Set by register and replaced by every later register; while it is null, sendToFlutter
     * reports false.
     */
    private static MethodChannel channel;
    /**
     * Holds only the latest undelivered share text; a second text arriving before Dart is ready
     * overwrites the first.
     */
    private static String pendingShareText = null;
    private final FragmentActivity activity;
    /**
     * Set to true only in setMethodCallHandler, when Dart announces it is listening; nothing in
     * this class sets it back to false.
     */
    private static boolean channelReady = false;
    /**
     * Latest undelivered scheme action and params, kept as a pair and flushed together.
     */
    private static String pendingSchemeAction = null;
    private static String pendingSchemeParams = null;

    public DDPluginHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Tries to deliver at once; if the channel isn't ready the text is parked for
     * setMethodCallHandler to resend, and a successful send clears any older parked text.
     */
    public static void setShareText(String text) {
        if (!sendToFlutter("onShareText", text)) {
            pendingShareText = text;
        } else {
            pendingShareText = null;
        }
    }

    /**
     * Created lazily by the first shitu call and kept across calls until shituRelease, so the
     * model_path of later calls is ignored while an instance exists.
     */
    private static ShituPredictor shituRecognizer;
    /**
     * The MethodChannel reply only acknowledges that processing started (0); the recognition
     * outcome goes back later as a separate onShitu call into Dart. A path that is not an existing
     * file is rejected with error 1 before any predictor is built.
     */
    private void startShitu(MethodCall methodCall, MethodChannel.Result result) {
        String imagePath = methodCall.argument("image_path");
        String modelPath = methodCall.argument("model_path");
        if (!FileUtils.isExistingFilePath(imagePath)) {
            result.error("1", "图片不存在", "");
            return;
        }

        if (shituRecognizer == null) {
            shituRecognizer = new ShituPredictor(modelPath, new ShituCallback() {
                @Override
                public void onResult(int originWidth, int originHeight, List<ShituResult> content) {
                    // Null entries in content are skipped, and a null or empty content still
                    // yields a status 0 message with an empty list.
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    if (content != null && content.size() > 0) {
                        for (int i = 0; i < content.size(); i++) {
                            ShituResult shituResult = content.get(i);
                            if (shituResult != null) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("width", shituResult.getWidth());
                                map.put("height", shituResult.getHeight());
                                map.put("confidence", shituResult.confidence);
                                map.put("path", shituResult.path);
                                map.put("filter", shituResult.filter);
                                resultList.add(map);
                            }
                        }
                    }
                    // Status 0 marks success; onError sends status 1 with msg under the same
                    // onShitu method, so Dart tells the two apart by status.
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("status", 0);
                    resultMap.put("origin_width", originWidth);
                    resultMap.put("origin_height", originHeight);
                    resultMap.put("list", resultList);
                    // The send result is ignored, so a recognition that finishes while the channel
                    // isn't ready is not kept for later, unlike share text and scheme messages.
                    sendToFlutter("onShitu", resultMap);
                }

                @Override
                public void onError(String errorMsg) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("status", 1);
                    errorMap.put("msg", errorMsg);
                    sendToFlutter("onShitu", errorMap);
                }
            });
        }

        shituRecognizer.processImage(imagePath);
        result.success(0);
    }

    /**
     * Releases and drops the shared predictor, so the next shitu call builds a fresh one with its
     * own model_path; answers 0 even when nothing was loaded.
     */
    private void releaseShitu(MethodCall methodCall, MethodChannel.Result result) {
        if (shituRecognizer != null) {
            shituRecognizer.release();
            shituRecognizer = null;
        }
        result.success(0);
    }

    private void showInternalNotification(MethodCall methodCall, MethodChannel.Result result) {
        try {
            // Arguments must arrive as a HashMap; any other type throws ClassCastException, which
            // the catch turns into error 1, while a map that NotificationData cannot parse gives
            // error 2.
            HashMap<String, Object> dataMap = (HashMap<String, Object>) methodCall.arguments;
            NotificationData notificationData = NotificationData.fromMap(dataMap);
            if (notificationData != null) {
                InternalNotificationManager.getInstance().show(notificationData);
                result.success(0);
            } else {
                result.error("2", "数据解析失败", "");
            }
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    private void isWxInstalled(MethodCall methodCall, MethodChannel.Result result) {
        try {
            result.success(WxPayManager.getInstance().isWxInstalled());
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    private void wxPay(MethodCall methodCall, MethodChannel.Result result) {
        try {
            String appId = methodCall.argument("app_id");
            String partnerId = methodCall.argument("partner_id");
            String prepayId = methodCall.argument("prepay_id");
            String packageValue = methodCall.argument("package");
            String nonceStr = methodCall.argument("noncestr");
            // Concatenating with an empty string accepts the timestamp whether Dart sends a number
            // or a string, e.g. 12345 becomes "12345"; a missing value becomes the text "null".
            String timeStampStr  = "" + methodCall.argument("timestamp");
            String sign = methodCall.argument("sign");
            // Dart receives the return value of payWithParams directly; exceptions thrown from it
            // become error 1.
            result.success(WxPayManager.getInstance().payWithParams(appId, partnerId, prepayId, packageValue, nonceStr, timeStampStr, sign));
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * Uses three failure codes: -1 when the network location provider is off (after offering the
     * settings dialog), -3 when permission is refused, and -2 when the fix isn't usable.
     */
    private void getLocation(MethodChannel.Result result) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked; the state of any other provider plays no part in
        // this gate.
        boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!locationEnabled) {
            showLocationSettingsDialog();
            result.error("-1", "定位失败，没有开启定位服务", "");
        } else {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // ACCESS_MEDIA_LOCATION exists from Android 10 (API 29, Q) on, so it is requested only
            // there; on those versions allGranted needs both permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
            }

            PermissionX.init(activity)
                    .permissions(permissions)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> showLocationRationale(scope, deniedList))
                    .onForwardToSettings((forwardScope, deniedList) -> showLocationSettingsRationale(forwardScope, deniedList))
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            // The Result is answered only inside this callback chain, so Dart's
                            // future stays pending while the permission dialogs and the location
                            // lookup run.
                            if (allGranted) {
                                new LocationHelper().getLocation(activity, new LocationHelper.LocationCallback() {
                                    @Override
                                    public void onLocation(int error, double latitude, double longitude) {
                                        // A fix counts only when both latitude and longitude are
                                        // above zero; for example 0.0/0.0 is answered with error
                                        // -2. The coordinates are sent to Dart as strings.
                                        if (latitude > 0 && longitude > 0) {
                                            Map<String, Object> resultMap = new HashMap<>();
                                            resultMap.put("latitude", String.valueOf(latitude));
                                            resultMap.put("longitude", String.valueOf(longitude));
                                            result.success(resultMap);
                                        } else {
                                            result.error("-2", "获取定位信息失败", "");
                                        }
                                    }
                                }, 5 * 1000);
                            } else {
                                result.error("-3", "定位失败，没有开启定位权限", "");
                            }
                        }
                    });
        }
    }

    /**
     * Arguments must be a list of maps; entries that LocalData cannot parse are dropped.
     */
    private void getMediaLocation(MethodCall methodCall, MethodChannel.Result result) {
        try {
            List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) methodCall.arguments;
            List<LocalData> dataList = new ArrayList<>();
            if (mapList != null && mapList.size() > 0) {
                for (int i = 0; i < mapList.size(); i++) {
                    LocalData data = LocalData.fromJson(mapList.get(i));
                    if (data != null) {
                        dataList.add(data);
                    }
                }

                // A non-empty input list is geotagged on the network executor and answered from
                // the task's completion callback. The task runs even when every entry failed to
                // parse, because the check is on mapList rather than dataList. A null or empty
                // input is answered at once with the serialized empty list.
                AppExecutors.getInstance().getNetworkExecutor().execute(new GeoTagTask(dataList, () -> {
                    replyMediaLocation(result, dataList);
                }));
            } else {
                String resultJson = GsonUtils.toJson(dataList);
                result.success(resultJson);
            }
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * The reply is sent from the token callback and pairs the token with PushManager's business
     * id; only exceptions thrown synchronously by fetchToken reach the catch.
     */
    private void getPushToken(MethodCall methodCall, MethodChannel.Result result) {
        try {
            PushManager.fetchToken(new PushManager.PushTokenCallback() {
                @Override
                public void onToken(String token) {
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("businessID", PushManager.getBusinessId());
                    ret.put("token", token);
                    result.success(ret);
                }
            });
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * Not finding a store is not an error for Dart: it gets 1 and a toast, versus 0 when the store
     * page opened.
     */
    private void goAppStore(MethodChannel.Result result) {
        if (MarketUtils.openMarketDetail(activity, activity.getPackageName())) {
            result.success(0);
        } else {
            ToastUtil.show("未找到合适的应用商店");
            result.success(1);
        }
    }

    /**
     * Brings MainActivity forward only when the current activity is alive and isn't MainActivity
     * already; a failed launch is only logged, and Dart still gets 0.
     */
    private void goMainPage(MethodCall methodCall, MethodChannel.Result result) {
        try {
            Activity currentActivity = App.getCurrentActivity();
            if (!ActivityUtils.isActivityDead(currentActivity) && !(currentActivity instanceof MainActivity)) {
                try {
                    Intent intent = new Intent(currentActivity, MainActivity.class);
                    // NEW_TASK allows the start from whichever activity is current, and SINGLE_TOP
                    // avoids a second instance when MainActivity is already on top of its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    currentActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.success(0);
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * Dart gets 0 right away, before the permission outcome is known. On API 26 and above the
     * install runs only if REQUEST_INSTALL_PACKAGES is granted, and a refusal is not reported
     * back; below API 26 the install starts directly.
     */
    private void installApk(MethodCall methodCall, MethodChannel.Result result) {
        String apkPath = methodCall.argument("apk_path");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> showInstallRationale(scope, deniedList))
                    .onForwardToSettings((forwardScope, deniedList) -> showInstallSettingsRationale(forwardScope, deniedList))
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            if (allGranted) {
                                AppUtils.installApk(apkPath);
                            }
                        }
                    });
        } else {
            AppUtils.installApk(apkPath);
        }
        result.success(0);

    }

    /**
     * Fire-and-forget form with no reply listener.
     */
    public static boolean sendToFlutter(String method, Object arguments) {
        return sendToFlutter(method, arguments, null);
    }

    /**
     * Returns true once delivery was attempted, even if invokeMethod threw. It returns false only
     * when register hasn't run or Dart hasn't yet called setMethodCallHandler, and callers use
     * that to decide whether to park the message.
     */
    public static boolean sendToFlutter(String method, Object arguments, @Nullable io.flutter.plugin.common.MethodChannel.Result resultListener) {
        if (channel != null && channelReady) {
            try {
                channel.invokeMethod(method, arguments, resultListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Because explainReasonBeforeRequest is set, this dialog appears before the system prompt and
     * lists the permissions being asked for, with confirm and cancel buttons.
     */
    private static void showLocationRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, "需要以下权限才能正常使用，用于定位添加地点", "确认", "取消");
    }

    /**
     * Shown when PermissionX sends the user to system settings for permissions that can no longer
     * be requested by prompt.
     */
    private static void showLocationSettingsRationale(ForwardScope forwardScope, List<String> deniedList) {
        forwardScope.showForwardToSettingsDialog(deniedList, "需要在设置中打开以下权限才能访问您的位置", "去设置", "取消");
    }

    /**
     * Serializes the list only at reply time, once the geotag task has finished with it.
     */
    private static void replyMediaLocation(MethodChannel.Result result, List<LocalData> dataList) {
        String resultJson = GsonUtils.toJson(dataList);
        result.success(resultJson);
    }

    /**
     * Install-permission counterparts of the location rationale dialogs, wired the same way in
     * installApk.
     */
    private static void showInstallRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, "需要以下权限才能正常使用，用于安装应用", "确认", "取消");
    }

    private static void showInstallSettingsRationale(ForwardScope forwardScope, List<String> deniedList) {
        forwardScope.showForwardToSettingsDialog(deniedList, "需要在设置中打开以下权限才能安装应用", "去设置", "取消");
    }

    /**
     * Passes user_name and path straight through and replies with the return value of
     * launchMiniProgram; exceptions become error 1.
     */
    private void launchWxMiniProgram(MethodCall methodCall, MethodChannel.Result result) {
        try {
            String userName = methodCall.argument("user_name");
            String path = methodCall.argument("path");
            result.success(WxPayManager.getInstance().launchMiniProgram(userName, path));
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * Non-cancelable, so the user must pick a button, and the right button opens the system
     * location settings. It is shown alongside the -1 error already sent to Dart, not instead of
     * it.
     */
    private void showLocationSettingsDialog() {
        new CommonDialog.Builder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("提示")
                .setMessage("尚未开启位置定位服务，确定要开启吗？")
                .setLeftButton("取消", null)
                .setRightButtonColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("开启", new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Must run before any native-to-Dart send. Each call replaces the static channel, so
     * sendToFlutter then targets the latest messenger while channelReady keeps its earlier value.
     */
    public static void register(FragmentActivity activity, BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "dd_plugin");
        DDPluginHandler handler = new DDPluginHandler(activity);
        channel.setMethodCallHandler(handler);
    }

    /**
     * Sends action and params as one map; when the send fails, only the latest pair is kept,
     * replacing any earlier undelivered one.
     */
    public static void dispatchSchemeMessage(String action, String params) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("action", action);
        resultMap.put("params", params);
        if (!sendToFlutter("onSchemeMessage", resultMap)) {
            pendingSchemeAction = action;
            pendingSchemeParams = params;
        } else {
            pendingSchemeAction = null;
            pendingSchemeParams = null;
        }
    }

    /**
     * A missing path or cache_path becomes an empty string and a missing size becomes 0. The reply
     * waits for VideoFrameActivity to report a path: an existing file is returned, and anything
     * else gives error 2.
     */
    private void selectVideoThumb(MethodCall methodCall, MethodChannel.Result result) {
        try {
            String path = ParseUtils.toStringOr(methodCall.argument("path"), "");
            String cachePath = ParseUtils.toStringOr(methodCall.argument("cache_path"), "");
            int width = ParseUtils.toInt(methodCall.argument("width"), 0);
            int height = ParseUtils.toInt(methodCall.argument("height"), 0);
            // The callback is a single static slot, so a second call made before the first
            // finishes replaces the first call's listener.
            VideoFrameActivity.callback = new PathCallback() {
                @Override
                public void onPathReady(String thumbPath) {
                    Log.i(TAG, "selectVideoThumb onFinish thumbPath = " + thumbPath);
                    if (FileUtils.isExistingFilePath(thumbPath)) {
                        result.success(thumbPath);
                    } else {
                        result.error("2","","");
                    }
                }
            };
            VideoFrameActivity.start(activity, path, cachePath, width, height);
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    private void setBadgeNum(MethodCall methodCall, MethodChannel.Result result) {
        try {
            // The argument must itself be an Integer; a null or another type throws on the cast or
            // the unboxing and is answered as error 1.
            int num = (Integer) methodCall.arguments;
            PushManager.setHuaweiBadge(activity, num);
            result.success(0);
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * Called by the Dart side once it listens. It marks the channel ready, then flushes the
     * pending share text and then the pending scheme message. A push click kept before Dart
     * listened goes too.
     */
    private void setMethodCallHandler(MethodChannel.Result result) {
        // Set before flushing, because setShareText and dispatchSchemeMessage go through
        // sendToFlutter, which refuses while the flag is false.
        channelReady = true;
        if (!TextUtils.isEmpty(pendingShareText)) {
            setShareText(pendingShareText);
            pendingShareText = null;
        }
        if (!TextUtils.isEmpty(pendingSchemeAction)) {
            dispatchSchemeMessage(pendingSchemeAction, pendingSchemeParams);
            pendingSchemeAction = null;
            pendingSchemeParams = null;
        }
        PushPlugin.sendPendingClick();
        result.success(0);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "onMethodCall " + methodCall.arguments);
        // Unknown names get notImplemented; goAppStore and appStoreDetail are aliases for the same
        // action.
        switch (methodCall.method) {
            case "getLocation":
                getLocation(result);
                break;
            case "getMediaLocation":
                getMediaLocation(methodCall, result);
                break;
            case "setMethodCallHandler":  // 接通通道
                setMethodCallHandler(result);
                break;
            case "goAppStore":
                goAppStore(result);
                break;
            case "appStoreDetail":
                goAppStore(result);
                break;
            case "installApk":
                installApk(methodCall, result);
                break;
            case "getPushToken":
                getPushToken(methodCall, result);
                break;
            case "wxInstalledAndSupported":
                isWxInstalled(methodCall, result);
                break;
            case "wxPay":
                wxPay(methodCall, result);
                break;
            case "goMainPage":
                goMainPage(methodCall, result);
                break;
            case "selectVideoThumb":
                selectVideoThumb(methodCall, result);
                break;
            case "setBadgeNum":
                setBadgeNum(methodCall, result);
                break;
            case "launchWxMiniProgram":
                launchWxMiniProgram(methodCall, result);
                break;
            case "show_internal_notification":
                showInternalNotification(methodCall, result);
                break;
            case "shitu":
                startShitu(methodCall, result);
                break;
            case "shituRelease":
                releaseShitu(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
