package com.soldaren.common.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Typed request builder: every override calls the superclass and casts the result back to
 * GlideRequest, so chained calls keep this type. Each cast holds only while the superclass returns
 * this builder or another GlideRequest. Otherwise it throws ClassCastException at the call.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copies settings from another builder under a new transcode class. l1 uses it to turn this
     * request into a File request.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Fresh builder. GlideRequests.t creates every request it hands out through this constructor.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequest<TranscodeType> o0() {
        return (GlideRequest<TranscodeType>) super.o0();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> p0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.p0(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> q0() {
        return (GlideRequest<TranscodeType>) super.q0();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> r0() {
        return (GlideRequest<TranscodeType>) super.r0();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> s0() {
        return (GlideRequest<TranscodeType>) super.s0();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> t0() {
        return (GlideRequest<TranscodeType>) super.t0();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> v0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.v0(transformation);
    }

    /**
     * Y ties the resource class to its transformation, so a mismatched pair fails to compile
     * rather than failing at load time.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> x0(@NonNull Class<Y> resourceClass,
                                              @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.x0(resourceClass, transformation);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> y0(int size) {
        return (GlideRequest<TranscodeType>) super.y0(size);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> z0(int width, int height) {
        return (GlideRequest<TranscodeType>) super.z0(width, height);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> A0(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.A0(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> B0(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.B0(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> C0(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.C0(priority);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> J0(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.J0(option, value);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> K0(
            @NonNull Key key) {
        return (GlideRequest<TranscodeType>) super.K0(key);
    }

    /**
     * The 0 to 1 range is only a lint hint. A value outside it, such as 1.5, reaches the
     * superclass unchecked here.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> L0(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequest<TranscodeType>) super.L0(multiplier);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> N0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.N0(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Z0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.Z0(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> O0(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.O0(theme);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    /**
     * Deprecated, yet still overridden so that chaining on it returns a GlideRequest.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> M1(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.M1(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequest<TranscodeType> g() {
        return (GlideRequest<TranscodeType>) super.g();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> N1(@Nullable RequestBuilder<TranscodeType> request) {
        return (GlideRequest<TranscodeType>) super.N1(request);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> O1(@Nullable List<RequestBuilder<TranscodeType>> requests) {
        return (GlideRequest<TranscodeType>) super.O1(requests);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest<TranscodeType>) super.i();
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideRequest<TranscodeType> P1(@Nullable RequestBuilder<TranscodeType> ... requests) {
        return (GlideRequest<TranscodeType>) super.P1(requests);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> j() {
        return (GlideRequest<TranscodeType>) super.j();
    }

    /**
     * from = 0 is a lint hint only. A negative value is passed on unchecked.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> P0(@IntRange(from = 0) int value) {
        return (GlideRequest<TranscodeType>) super.P0(value);
    }

    /**
     * The cast holds because cloning keeps the runtime class, so the copy is a GlideRequest.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> Q0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.Q0(transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> m(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.m(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> T0(@NonNull Class<Y> resourceClass,
                                              @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.T0(resourceClass, transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> p() {
        return (GlideRequest<TranscodeType>) super.p();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> V0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.V0(transformations);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> r(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.r(diskCacheStrategy);
    }

    /**
     * Deprecated. It is overridden only to keep the GlideRequest return type.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> W0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.W0(transformations);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> s() {
        return (GlideRequest<TranscodeType>) super.s();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Q1(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.Q1(transitionOptions);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> t() {
        return (GlideRequest<TranscodeType>) super.t();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> X0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.X0(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> u(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.u(strategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Y0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.Y0(flag);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> v(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideRequest<TranscodeType>) super.v(compressFormat);
    }

    /**
     * The 0 to 100 range is a lint hint. Nothing here clamps the quality.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> w(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequest<TranscodeType>) super.w(quality);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> x(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.x(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> y(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.y(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequest<TranscodeType> j1(@Nullable RequestBuilder<TranscodeType> request) {
        return (GlideRequest<TranscodeType>) super.j1(request);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> k1(Object object) {
        return (GlideRequest<TranscodeType>) super.k1(object);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> z(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.z(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> A(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.A(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> B() {
        return (GlideRequest<TranscodeType>) super.B();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> C(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.C(format);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> D(@IntRange(from = 0) long value) {
        return (GlideRequest<TranscodeType>) super.D(value);
    }

    /**
     * This constructs a new request rather than casting. The File request copies this builder, and
     * K1 is applied after the copy is made.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    protected GlideRequest<File> l1() {
        return new GlideRequest<>(File.class, this).a(K1);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> v1(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.v1(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> k(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.k(bitmap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.f(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.c(uri);
    }

    /**
     * A null file is passed straight on. What loads then is decided by the superclass.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.e(file);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> o(@Nullable @RawRes @DrawableRes Integer id) {
        return (GlideRequest<TranscodeType>) super.o(id);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> n(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.n(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> q(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.q(string);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.b(url);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.d(model);
    }

}
