/*
 * Abstract listener for image loads keyed by url, with hooks for start, percent progress,
 * completion, failure and the cached file being ready. @Keep keeps it through code shrinking.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public abstract class ImageLoadCallback {
    public abstract void onStart(String url);
    public abstract void onProgress(String url, int percent);
    public abstract void onComplete(String url);
    public abstract void onLoadFailed(String url, Drawable errorDrawable);
    public abstract void onFileReady(String url, File cacheFile);
}
