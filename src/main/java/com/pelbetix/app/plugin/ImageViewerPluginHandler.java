/*
 * Serves the "image_viewer_plugin" channel. "start" turns Dart's list of maps into ImageData,
 * opens the full image viewer and replies 0 at launch. "viewer" turns the maps into
 * PreviewImageData, opens the detail screen and replies with a position that screen reports later.
 * Both paths drop entries that fail to parse.
 */
package com.pelbetix.app.plugin;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetix.app.imageviewer.ImageData;
import com.pelbetix.app.imageviewer.PreviewImageData;
import com.pelbetix.app.imageviewer.ImageViewerActivity;
import com.pelbetix.app.imageviewer.detail.DetailData;
import com.pelbetix.app.imageviewer.detail.PhotoDetailActivity;
import com.pelbetix.app.imageviewer.detail.PositionListener;
import com.soldaren.common.utils.ParseUtils;

import media.LocalMediaItem;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageViewerPluginHandler implements MethodChannel.MethodCallHandler {
    private final static String TAG = "ImageViewerPlugin";
    private final Activity activity;

    public ImageViewerPluginHandler(Activity activity) {
        this.activity = activity;
    }

    public static void register(Activity activity, BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, "image_viewer_plugin");
        ImageViewerPluginHandler handler = new ImageViewerPluginHandler(activity);
        channel.setMethodCallHandler(handler);
    }

    private void startViewer(MethodCall methodCall, @NonNull MethodChannel.Result result) {
        try {
            int startPosition = ParseUtils.toInt(methodCall.argument("position"), 0);
            List<HashMap<String, Object>> dataList = methodCall.argument("list");
            boolean hasDownload = Boolean.TRUE.equals(methodCall.argument("download"));
            // need_points and shitu_points are cast straight to Integer, so a missing or
            // non-integer value throws and the call answers error 1 with null details. download
            // and is_login count as true only for an actual Boolean true.
            int pointsCost = (Integer)methodCall.argument("need_points");
            boolean isLogin = Boolean.TRUE.equals(methodCall.argument("is_login"));
            int shituCost = (Integer)methodCall.argument("shitu_points");
            List<ImageData> items = new ArrayList<>();
            if (dataList != null && !dataList.isEmpty()) {
                for (int i = 0; i < dataList.size(); i++) {
                    ImageData data = ImageData.fromMap(dataList.get(i));
                    if (data != null) {
                        items.add(data);
                    }
                }
            }

            // startPosition is passed on here without the range check that openDetail applies.
            ImageViewerActivity.start(activity, items, startPosition, hasDownload, pointsCost, isLogin, shituCost);
            result.success(0);
        } catch (Exception e) {
            e.printStackTrace();
            result.error("1", e.getMessage(), null);
        }
    }

    private void openDetail(MethodCall methodCall, @NonNull MethodChannel.Result result) {
        try {
            int startPosition = ParseUtils.toInt(methodCall.argument("position"), 0);
            List<HashMap<String, Object>> dataList = methodCall.argument("list");
            List<LocalMediaItem> items = new ArrayList<>();
            if (dataList != null && !dataList.isEmpty()) {
                for (int i = 0; i < dataList.size(); i++) {
                    PreviewImageData data = PreviewImageData.fromMap(dataList.get(i));
                    if (data != null) {
                        items.add(data);
                    }
                }
            }

            DetailData data = new DetailData();
            // A position past the end falls back to the first item, e.g. position 5 with 3 parsed
            // items starts at 0.
            data.setStartPosition(startPosition < items.size() ? startPosition : 0);
            data.setItems(items);
            // Dart's call stays pending until the detail screen reports a position, and that
            // position is the reply.
            data.setPositionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int position) {
                    result.success(position);
                }
            });
            PhotoDetailActivity.launch(activity, data);
        } catch (Exception e) {
            e.printStackTrace();
            result.error("1", e.getMessage(), null);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "methodCall " + methodCall.arguments);
        if (methodCall.method.equals("start")) { // 图片浏览
            startViewer(methodCall, result);
        } else if (methodCall.method.equals("viewer")) { // 图片预览
            openDetail(methodCall, result);
        } else {
            result.notImplemented();
        }
    }
}
