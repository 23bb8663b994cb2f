/*
 * Method-channel handler named "bos_upload_plugin" that lets Flutter start and cancel uploads.
 * upload starts a BosUploadTask and tracks it by the caller's tag in a static map. It pushes
 * start, progress, success and failure events back over the same channel, with the tag included.
 * The pending Flutter result is answered only when the upload succeeds or fails. cancel stops
 * tasks by tag and removes them from the map.
 */
package com.pelbetix.app.plugin;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetix.app.bos.BosUploadCallback;
import com.pelbetix.app.bos.BosUploadTask;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BcsUploadPlugin implements MethodChannel.MethodCallHandler {
    private static final String TAG = "BCSUploadPlugin";

    /**
     * Shared by every plugin instance and guarded by the synchronized helpers. A second upload
     * with the same tag replaces the first entry.
     */
    private static final HashMap<String, BosUploadTask> tasks = new HashMap<>();

    private MethodChannel channel;

    static void removeTask(String tag, BosUploadTask task) {
        removeTaskEntry(tag, task);
    }

    private static synchronized void putTask(String tag, BosUploadTask task) {
        tasks.put(tag, task);
    }

    /** Removes the entry only while it is still this task, not a newer one under the same tag. */
    private static synchronized void removeTaskEntry(String tag, BosUploadTask task) {
        // Two-argument remove. For example, if task A under "t" has been replaced by B, A
        // finishing later leaves B in place.
        tasks.remove(tag, task);
    }

    private void cancel(MethodCall call, final MethodChannel.Result result) {
        try {
            // A non-list argument throws ClassCastException, which is caught and reported as error
            // "1".
            List<String> tagList = (List<String>) call.arguments;
            if (tagList != null && tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    String tag = tagList.get(i);
                    BosUploadTask task = tasks.get(tag);
                    if (task != null) {
                        task.cancel();
                        removeTaskEntry(tag, task);
                    }
                }
            }
            // Answers 0 even when the list is empty or no tag matched.
            result.success(0);
        } catch (Exception e) {
            result.error("1", "参数解析失败", null);
        }
    }

    private void upload(MethodCall call, final MethodChannel.Result result) {
        try {
            Map<?, ?> map = (Map<?, ?>) call.arguments;

            String ak = (String) map.get("ak");
            String sk = (String) map.get("sk");
            String bucketName = (String) map.get("bucket_name");
            String filePath = (String) map.get("file_path");
            String key = (String) map.get("key");
            String tag = (String) map.get("tag");

            BosUploadTask task = new BosUploadTask();
            // Registered before the upload starts so that a cancel arriving mid-upload can find
            // it.
            putTask(tag, task);
            // The result is not answered here; it is answered from onFailure or onSuccess, so the
            // Dart call waits for the upload to end.
            task.upload(ak, sk, bucketName, filePath, key, new BosUploadCallback() {
                @Override
                public void onFailure(String filePath, String errMsg) {
                    removeTask(tag, task);

                    Map<String, Object> res = new HashMap<>();
                    res.put("tag", tag);
                    res.put("filePath", filePath);
                    res.put("errMsg", errMsg);
                    channel.invokeMethod("onFailed", res);

                    // Code "2" marks an upload failure, apart from "1" for unreadable arguments.
                    result.error("2", errMsg, null);
                }

                @Override
                public void onStart(String filePath) {
                    Map<String, Object> res = new HashMap<>();
                    res.put("tag", tag);
                    res.put("filePath", filePath);
                    channel.invokeMethod("onStart", res);
                }

                @Override
                public void onSuccess(String filePath, long cost) {
                    removeTask(tag, task);

                    Map<String, Object> res = new HashMap<>();
                    res.put("tag", tag);
                    res.put("filePath", filePath);
                    channel.invokeMethod("onSuccess", res);

                    result.success(true);
                }

                @Override
                public void onProgress(String filePath, int progress, long uploaded, long totalSize) {
                    // Only the percentage is forwarded; the uploaded and total byte counts are
                    // dropped.
                    Map<String, Object> res = new HashMap<>();
                    res.put("tag", tag);
                    res.put("filePath", filePath);
                    res.put("progress", progress);
                    channel.invokeMethod("onProgress", res);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            result.error("1", "参数解析失败", null);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // log only the method name: the arguments carry the access and secret keys
        Log.i(TAG, "onMethodCall " + call.method);
        if (call.method.equals("upload")) {
            upload(call, result);
        } else if (call.method.equals("cancel")) {
            cancel(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * The channel is stored before the handler is set, so callbacks from any upload can report
     * through it.
     */
    public static void registerWith(BinaryMessenger messenger) {
        final MethodChannel channel = new MethodChannel(messenger, "bos_upload_plugin");

        BcsUploadPlugin instance = new BcsUploadPlugin();
        instance.channel = channel;

        channel.setMethodCallHandler(instance);
    }
}
