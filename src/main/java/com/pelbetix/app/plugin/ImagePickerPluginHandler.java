/*
 * Serves the "image_picker_plugin" channel: "select" opens the in-app media grid configured from
 * Dart's map and answers with the chosen items as JSON. "select_images" opens a picker screen for
 * a result and answers with the single path it returns. Both flows hold the MethodChannel Result
 * until the user finishes, and both turn exceptions thrown while starting into error 1.
 */
package com.pelbetix.app.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.SelectPicActivity;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.pelbetix.app.imagepicker.ui.local.LocalDataActivity;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ParseUtils;

import activityresult.ActivityResultHelper;
import media.LocalMediaItem;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerPluginHandler implements MethodChannel.MethodCallHandler {
    private final static String TAG = "ImagePickerPlugin";
    /**
     * Request code shared by both flows; handleResult accepts only results that carry it.
     */
    private final static int REQUEST_CODE_PICK = 10001;

    private final Activity activity;

    public ImagePickerPluginHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Success needs both RESULT_OK and the matching request code; a cancel or any other result
     * gives error 2.
     */
    private static void handleResult(MethodChannel.Result result, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK) {
            String mediaPath = data.getStringExtra(SelectPicActivity.EXTRA_SELECT_PIC_PATH);
            result.success(mediaPath);
        } else {
            result.error("2", "未选择", "");
        }
    }

    /**
     * Each call builds a fresh channel and handler bound to the given activity; nothing is stored
     * statically.
     */
    public static void register(Activity activity, BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, "image_picker_plugin");
        ImagePickerPluginHandler handler = new ImagePickerPluginHandler(activity);
        channel.setMethodCallHandler(handler);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "onMethodCall " + methodCall.arguments);
        if (methodCall.method.equals("select_images")) {
            selectImagesWithCamera(methodCall, result);
        } else if (methodCall.method.equals("select")) {
            selectImages(methodCall, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 选择图片
     */
    private void selectImages(MethodCall methodCall, MethodChannel.Result result) {
        // Missing keys fall back to defaults: image and video off, at most 9 items, and an empty
        // reason and cache path. With both image and video off, no data type is added to the
        // builder.
        try {
            Map<String, Object> dataMap = (Map<String, Object>)methodCall.arguments;
            boolean showImage = ParseUtils.toBoolean(dataMap.get("image"), false);
            boolean showVideo = ParseUtils.toBoolean(dataMap.get("video"), false);
            int selectMaxSize = ParseUtils.toInt(dataMap.get("selectMaxSize"), 9);
            String albumReason = ParseUtils.toStringOr(dataMap.get("albumReason"), "");
            boolean cancelConfirm = ParseUtils.toBoolean(dataMap.get("cancelConfirm"), false);
            String cachePath = ParseUtils.toStringOr(dataMap.get("cachePath"), "");
            List<HashMap<String, Object>> selectedList = (List<HashMap<String, Object>>)dataMap.get("selectedList");
            LinkedHashMap<String, LocalMediaItem> selectDatas = new LinkedHashMap<>();
            // Preselected items are keyed by path in insertion order. A duplicate path keeps its
            // first position but takes the later entry's data, e.g. entries a, b, a' give a→a'
            // then b.
            if (selectedList != null && selectedList.size() > 0) {
                for (int i = 0; i < selectedList.size(); i++) {
                    LocalData data = LocalData.fromJson(selectedList.get(i));
                    if (data != null) {
                        selectDatas.put(data.getPath(), data);
                    }
                }
            }
            MediaPickConfig.PickConfigBuilder builder = new MediaPickConfig.PickConfigBuilder()
                    .setPageType(1)
                    .setSelectMaxSize(selectMaxSize)
                    .setSelectDatas(selectDatas)
                    .setReason(albumReason)
                    .setCancelConfirm(cancelConfirm)
                    .setCachePath(cachePath);
            if (showImage) {
                builder.addDataType(MediaPickConfig.TYPE_IMAGE);
            }
            if (showVideo) {
                builder.addDataType(MediaPickConfig.TYPE_VIDEO);
            }
            builder.setSelectListener(new MediaPickConfig.SelectListener() {
                @Override
                public void onSelected(@NonNull LinkedHashMap<String, LocalMediaItem> outData) {
                    // The selection is sent as a JSON string under the key list, not as a
                    // structured list.
                    List<LocalMediaItem> dataList = new ArrayList<>(outData.values());
                    Map<String, Object> data = new HashMap<>(1);
                    String list =  GsonUtils.toJson(dataList);
                    data.put("list", list);
                    result.success(data);
                }
            });
            // The reply comes from the select listener, not from an activity-result callback.
            LocalDataActivity.start(activity, REQUEST_CODE_PICK, builder.build());
        } catch (Exception e) {
            result.error("1", e.getMessage(), "");
        }
    }

    /**
     * 选择图片或拍照
     */
    private void selectImagesWithCamera(MethodCall methodCall, MethodChannel.Result result) {
        try {
            Map<String, Object> dataMap = (Map<String, Object>)methodCall.arguments;
            String cameraReason = ParseUtils.toStringOr(dataMap.get("cameraReason"), "");
            String albumReason = ParseUtils.toStringOr(dataMap.get("albumReason"), "");

            Intent intent = new Intent(activity, SelectPicActivity.class);
            intent.putExtra(SelectPicActivity.EXTRA_CAMERA_REASON, cameraReason);
            intent.putExtra(SelectPicActivity.EXTRA_ALBUM_REASON, albumReason);

            // The activity is cast to FragmentActivity for ActivityResultHelper; a plain Activity
            // makes the cast throw, and the call is answered with error 1.
            new ActivityResultHelper((FragmentActivity) activity).startForResult(intent,
                    REQUEST_CODE_PICK,
                    (requestCode, resultCode, data) -> handleResult(result, requestCode, resultCode, data));
        } catch (Exception e) {
            e.printStackTrace();
            result.error("1", e.getMessage(), "");
        }
    }
}
