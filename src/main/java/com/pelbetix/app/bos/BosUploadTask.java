/*
 * Uploads one file to a BOS bucket per upload call. The put runs on a shared cached pool, and
 * every callback is posted to the main thread: onStart, then progress, then success or failure.
 * cancel sets a flag that is checked both during progress and after putObject, so a cancelled
 * upload ends in onFailure.
 */
package com.pelbetix.app.bos;

import android.os.Handler;
import android.os.Looper;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.PutObjectRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts one file into a BOS bucket with the BOS SDK, on a worker thread, reporting its course on
 * the main thread. The endpoint is BOS's, unless the bos.endpoint setting names another.
 */
public class BosUploadTask {
    private static final String DEFAULT_ENDPOINT = "https://bj.bcebos.com";
    /**
     * Shared by all tasks; a cached pool starts threads as needed, so separate uploads run in
     * parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel is called on a different thread from the worker that reads the flag.
     */
    private volatile boolean cancelled;

    public void upload(String ak, String sk, String bucket, String filePath, String key, BosUploadCallback callback) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            // A null path or one that is not a file fails at once, still on the main thread, and
            // onStart is never called.
            mainHandler.post(() -> callback.onFailure(filePath, "文件不存在"));
            return;
        }
        EXECUTOR.execute(() -> {
            mainHandler.post(() -> callback.onStart(filePath));
            long start = System.currentTimeMillis();
            BosClientConfiguration config = new BosClientConfiguration();
            config.setCredentials(new DefaultBceCredentials(ak, sk));
            config.setEndpoint(System.getProperty("bos.endpoint", DEFAULT_ENDPOINT));
            PutObjectRequest request = new PutObjectRequest(bucket, key, file);
            request.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(long current, long total, PutObjectRequest data) {
                    if (cancelled) {
                        // Once cancelled, the next progress report throws instead of posting
                        // progress.
                        throw new IllegalStateException("已取消");
                    }
                    // Integer percent of the bytes sent, e.g. 512 of 2048 gives 25; a zero total
                    // gives 0 instead of dividing by zero.
                    int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    mainHandler.post(() -> callback.onProgress(filePath, percent, current, total));
                }
            });
            try {
                new BosClient(config).putObject(request);
                // A cancel that arrives after putObject returns still turns the result into a
                // failure.
                if (cancelled) {
                    throw new IllegalStateException("已取消");
                }
                long cost = System.currentTimeMillis() - start;
                mainHandler.post(() -> callback.onSuccess(filePath, cost));
            } catch (Exception e) {
                // After a cancel, every failure reports the cancel text, whatever exception caused
                // it.
                String message = cancelled ? "已取消" : e.getMessage();
                mainHandler.post(() -> callback.onFailure(filePath, message));
            }
        });
    }

    /** Stops the upload; it ends with onFailure. */
    public void cancel() {
        cancelled = true;
    }
}
