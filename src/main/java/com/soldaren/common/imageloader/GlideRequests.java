/*
 * RequestManager subclass that makes every factory method return GlideRequest builders, so calls
 * chained off it keep the custom type. as constructs the GlideRequest itself. The other as, load
 * and download overrides call the superclass, which reaches as, and then cast the result. Options
 * stored as the manager's defaults pass through setRequestOptions, which wraps plain
 * RequestOptions in ImageOptions.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose factory methods hand out GlideRequest builders. The casts below hold only
 * while the superclass creates its requests through as. A plain RequestBuilder would throw
 * ClassCastException.
 */
public class GlideRequests extends RequestManager {

    /**
     * lifecycle drives pausing and resuming this manager's requests. treeNode lets Glide find the
     * child managers.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * An ImageOptions is stored as is. Anything else is wrapped in a new ImageOptions on every
     * call, so the stored object is always an ImageOptions.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // 非ImageOptions的选项先包装成ImageOptions再设置
        if (toSet instanceof ImageOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new ImageOptions().apply(toSet));
        }
    }

    /**
     * Delivers a Bitmap. An animated GIF source gives its first frame.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // Adds listener to every request this manager builds after the call. It returns this
        // manager for chaining.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * Synchronized, like setDefaultRequestOptions. The cast holds only if the superclass returns this manager.
     */
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the defaults, where applyDefaultRequestOptions merges into them. The options go
        // through setRequestOptions above, so they are stored as ImageOptions.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // Same as downloadOnly().load(model). The File is the cached source data, not a decoded
        // image.
        return (GlideRequest<File>) super.download(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> clazz) {
        // Builds the request rather than casting, passing the glide and context fields inherited
        // from RequestManager along with this manager.
        return new GlideRequest<>(glide, this, clazz, context);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        // Fails for sources that are not GIFs instead of falling back to a still image.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Goes through asDrawable, so even a Bitmap model yields a Drawable request. Call asBitmap
        // first to get a Bitmap result.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable @RawRes @DrawableRes Integer id) {
        return (GlideRequest<Drawable>) super.load(id);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        // A null string gives a request that shows the fallback drawable.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }
}
