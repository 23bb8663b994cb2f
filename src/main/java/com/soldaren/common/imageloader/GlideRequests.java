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
 * while the superclass creates its requests through t. A plain RequestBuilder would throw
 * ClassCastException.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * A GlideOptions is stored as is. Anything else is wrapped in a new GlideOptions on every
     * call, so the stored object is always a GlideOptions.
     */
    @Override
    protected void Y(@NonNull RequestOptions toSet) {
        // 非GlideOptions的选项先包装成GlideOptions再设置
        if (toSet instanceof GlideOptions) {
            super.Y(toSet);
        } else {
            super.Y(new GlideOptions().a(toSet));
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> u() {
        return (GlideRequest<Bitmap>) super.u();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> v() {
        return (GlideRequest<Drawable>) super.v();
    }

    @NonNull
    @Override
    public GlideRequests r(RequestListener<Object> listener) {
        return (GlideRequests) super.r(listener);
    }

    /**
     * Synchronized, like W. The cast holds only if the superclass returns this manager.
     */
    @NonNull
    @Override
    public synchronized GlideRequests s(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.s(requestOptions);
    }

    @NonNull
    @Override
    public synchronized GlideRequests W(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.W(requestOptions);
    }

    /**
     * Returns a File-typed request. downloadWithProgress uses it to fetch a URL into a file.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> A(@Nullable Object model) {
        return (GlideRequest<File>) super.A(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> B() {
        return (GlideRequest<File>) super.B();
    }

    /**
     * Builds the GlideRequest directly with this manager instead of casting, so a request made
     * here always has the GlideRequest type.
     */
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> t(@NonNull Class<ResourceType> clazz) {
        return new GlideRequest<>(a, this, clazz, b);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> x() {
        return (GlideRequest<GifDrawable>) super.x();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> w() {
        return (GlideRequest<File>) super.w();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> k(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.k(bitmap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> f(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.f(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> c(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.c(uri);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> e(@Nullable File file) {
        return (GlideRequest<Drawable>) super.e(file);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> o(@Nullable @RawRes @DrawableRes Integer id) {
        return (GlideRequest<Drawable>) super.o(id);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> n(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.n(model);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> q(@Nullable String string) {
        return (GlideRequest<Drawable>) super.q(string);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> b(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.b(url);
    }


    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> d(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.d(model);
    }
}
