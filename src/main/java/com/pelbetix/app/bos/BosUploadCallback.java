package com.pelbetix.app.bos;

/**
 * The course of one upload, on the main thread.
 */
public interface BosUploadCallback {
    void onStart(String filePath);

    /** percent is 0 to 100 of total bytes. */
    void onProgress(String filePath, int percent, long uploaded, long total);

    /** cost is the upload's time in milliseconds. */
    void onSuccess(String filePath, long cost);

    void onFailure(String filePath, String error);
}
