/*
 * Glide target that receives a downloaded File and keeps a download-progress registration only
 * while its request runs. onLoadStarted passes url and this object to
 * DownloadProgressRegistry.register, and onResourceReady, onLoadFailed and onLoadCleared each pass
 * url to unregister, so each way a request ends drops the entry. Subclasses supply the
 * ProgressCallback methods. A subclass that overrides onResourceReady or a load hook must call
 * super, or the registration outlives the request. The size is fixed at the original size, and the
 * request reference is held only for Glide's setRequest and getRequest.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.soldaren.common.okhttp.DownloadProgressRegistry;

import java.io.File;

public abstract class FileTarget implements Target<File>, DownloadProgressRegistry.ProgressCallback {
    /**
     * Width and height are always Target.SIZE_ORIGINAL, because the private constructor is reached
     * only through the protected one.
     */
    private final int width;
    private final int height;
    protected final String url;
    private Request request;

    protected FileTarget(String url) {
        this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, url);
    }

    @Override
    public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {
        DownloadProgressRegistry.unregister(url);
    }

    private FileTarget(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        // isValidDimensions accepts SIZE_ORIGINAL, so with the fixed size the callback runs at
        // once and the exception is not thrown.
        if (Util.isValidDimensions(width, height)) {
            cb.onSizeReady(width, height);
        } else {
            throw new IllegalArgumentException("Width and height must both be > 0"
                    + " or Target#SIZE_ORIGINAL, but given"
                    + " width: " + width + " and height: " + height
                    + ", either provide dimensions in the constructor"
                    + " or call override()");
        }
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        // Intentional no-op.
    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
        // Intentional no-op.
    }

    @Override
    public void onStop() {
        // Intentional no-op.
    }

    @Override
    public void onDestroy() {
        // Intentional no-op.
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        DownloadProgressRegistry.register(url, this);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        DownloadProgressRegistry.unregister(url);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        DownloadProgressRegistry.unregister(url);
    }
}
