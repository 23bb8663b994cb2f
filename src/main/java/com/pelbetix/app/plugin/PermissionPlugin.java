/*
 * Serves the "permission_plugin" Flutter channel, which requests camera and microphone permissions
 * and reports or opens notification settings. Each camera or audio call builds a one-element
 * permission list and passes it to requestPermissions. That method replies true at once if the
 * permission is already held; otherwise it runs a PermissionX flow with a rationale dialog before
 * the system prompt and a go-to-settings dialog after a permanent denial. Notification calls
 * delegate to NotificationUtils with the App instance and reply with its answer.
 */
package com.pelbetix.app.plugin;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelbetix.app.App;
import com.pelbetix.app.utils.NotificationUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.soldaren.common.utils.ParseUtils;
import com.soldaren.common.utils.PermissionUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionPlugin implements MethodChannel.MethodCallHandler {
    private static final String LOG_TAG = "PermissionPlugin";


    /**
     * Host passed to PermissionX.init for each request and its dialogs.
     */
    private final Fragment fragment;

    /**
     * Private, so instances come only from register, which ties the fragment to the channel.
     */
    private PermissionPlugin(Fragment fragment) {
        this.fragment = fragment;
    }

    public static void register(Fragment fragment, BinaryMessenger binaryMessenger) {
        MethodChannel channel = new MethodChannel(binaryMessenger, "permission_plugin");
        channel.setMethodCallHandler(new PermissionPlugin(fragment));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.i(LOG_TAG, "onMethodCall ");
        switch (call.method) {
            case "request_camera":
                requestCamera(call, result);
                break;
            case "request_audio":
                requestAudio(call, result);
                break;
            case "notification_enable":
                boolean ok = NotificationUtils.isNotificationEnabled(App.getInstance());
                result.success(ok);
                break;
            case "channel_importance":
                getChannelImportance(call, result);
                break;
            case "open_notification_setting":
                openNotificationSetting(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Reads the "channel_id" entry from a map argument; a missing or null id becomes "" through
     * toStringOr. Devices below API 26 have no notification channels, so they get -1 instead of a
     * real importance value.
     */
    @SuppressWarnings("unchecked")
    private void getChannelImportance(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The arguments must be a map, because any other argument type fails this cast.
            HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
            String channelId = ParseUtils.toStringOr(arguments.get("channel_id"), "");
            Integer importance = NotificationUtils.getChannelImportance(App.getInstance(), channelId);
            result.success(importance);
        } else {
            // 低于 Android O 时没有通知渠道
            result.success(-1);
        }
    }

    /**
     * Replies 0 as soon as the settings call returns, so the reply carries no outcome from the
     * settings screen.
     */
    @SuppressWarnings("unchecked")
    private void openNotificationSetting(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
        String channelId = ParseUtils.toStringOr(arguments.get("channel_id"), "");
        NotificationUtils.openNotificationSetting(App.getInstance(), channelId);
        result.success(0);
    }


    private void requestCamera(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        // The first text is the default rationale, which a "reason" argument can replace; the
        // second text is always used for the settings dialog.
        requestPermissions(call, result, permissions, "需要以下权限才能正常使用，用于拍照", "需要在设置中打开以下权限才能访问您的相机");
    }

    private void requestAudio(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        requestPermissions(call, result, permissions, "需要以下权限才能正常使用，用于录音", "需要在设置中打开以下权限才能访问您的麦克风");
    }

    /**
     * Gets its boolean reply either immediately, when hasAllPermissions is true, or later from the
     * PermissionX callback, so each call replies once.
     */
    private void requestPermissions(@NonNull MethodCall call, @NonNull MethodChannel.Result result, List<String> permissions, String rationaleStr, String settingsMsgStr) {
        // 权限已授权，直接返回
        if (PermissionUtils.hasAllPermissions(permissions)) {
            result.success(true);
            return;
        }
        // 权限未授权，请求权限
        String reason = call.argument("reason");
        // A non-empty "reason" wins: with reason "scan a code" the rationale dialog shows that
        // text, while a null or "" reason falls back to rationaleStr.
        String rationale = TextUtils.isEmpty(reason) ? rationaleStr : reason;
        // explainReasonBeforeRequest shows the rationale before the system prompt, and
        // onForwardToSettings covers permissions the user can now grant only in system settings.
        PermissionX.init(fragment).permissions(permissions).explainReasonBeforeRequest().onExplainRequestReason((scope, deniedList) -> showRationaleDialog(rationale, scope, deniedList)).onForwardToSettings((scope, deniedList) -> showSettingsDialog(settingsMsgStr, scope, deniedList)).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                // With a one-element list, allGranted is exactly whether that single permission
                // was granted.
                if (allGranted) {
                    result.success(true);
                } else {
                    result.success(false);
                }
            }
        });
    }

    private static void showRationaleDialog(String tip, ExplainScope scope, List<String> deniedList) {
        // The two button labels mean confirm and cancel.
        scope.showRequestReasonDialog(deniedList, tip, "确认", "取消");
    }

    private static void showSettingsDialog(String tip, ForwardScope scope, List<String> deniedList) {
        // The two button labels mean go to settings and cancel.
        scope.showForwardToSettingsDialog(deniedList, tip, "去设置", "取消");
    }
}
