/*
 * FileTarget that forwards download events for one url to an ImageLoadCallback, such as the one
 * ImageLoader.downloadWithProgress passes in. Each forward checks the listener for null, so a null
 * listener leaves only the superclass behaviour. The ready and failure events run the superclass
 * handler first.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ProgressImageTarget extends FileTarget {
    private ImageLoadCallback progressListener;

    /**
     * Protected, so only this package or a subclass can create it. ImageLoader builds one for each
     * downloadWithProgress call.
     */
    protected ProgressImageTarget(String url, ImageLoadCallback listener) {
        super(url);
        progressListener = listener;
    }

    @Override
    public void onDownloadStart() {
        if(progressListener != null)
            progressListener.onStart(url);
    }

    @Override
    public void onComplete() {
        if(progressListener != null)
            progressListener.onComplete(url);
    }

    /**
     * super.onResourceReady runs before onFileReady, so the listener hears of the file only after the superclass
     * has handled it.
     */
    @Override
    public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {
        super.onResourceReady(resource, transition);
        if(progressListener != null)
            progressListener.onFileReady(url, resource);
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        // The superclass handles the failure first, then listener receives url and placeholder.
        super.onLoadFailed(placeholder);
        if(progressListener != null)
            progressListener.onLoadFailed(url, placeholder);
    }

    @Override
    public void onProgress(int percent) {
        // percent is passed on unchanged.
        if(progressListener != null)
            progressListener.onProgress(url, percent);
    }
}
