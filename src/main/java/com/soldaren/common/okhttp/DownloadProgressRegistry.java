package com.soldaren.common.okhttp;

import java.util.HashMap;
import java.util.Map;

/**
 * 按url登记下载进度回调
 */
public class DownloadProgressRegistry {
    /**
     * One callback per url; registering the same url again replaces the earlier callback.
     */
    static final Map<String, ProgressCallback> listeners = new HashMap<>();
    /**
     * Last reported percentage per url; no entry means no progress has been reported yet.
     */
    static final Map<String, Integer> progressValues = new HashMap<>();

    public interface ProgressCallback {
        void onDownloadStart();
        void onProgress(int percent);
        void onComplete();
    }

    public static void register(String url, ProgressCallback callback) {
        listeners.put(url, callback);
    }

    public static void unregister(String url) {
        listeners.remove(url);
        // Clearing the percentage as well means a later download of the same url gets onDownloadStart
        // again.
        progressValues.remove(url);
    }
}
