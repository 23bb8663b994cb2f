/*
 * Glide request options that re-type each fluent setter so chains keep returning ImageOptions,
 * plus static factories that start a chain from one setting. The with* factories build a new
 * instance on every call. The preset factories for fit-center, center-inside, center-crop,
 * circle-crop, no-transform and no-animation each create one shared instance on first use, keep it
 * in a static field and mark it autoClone. Every override only calls the RequestOptions method and
 * casts the result. The cast holds because the base class returns either this object or a clone of
 * it, and both keep the runtime class ImageOptions.
 */
package com.soldaren.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageOptions extends RequestOptions implements Cloneable {
    /**
     * Each preset field starts null and is filled on the first call to its factory; after that the
     * same instance is returned to every caller.
     */
    private static ImageOptions fitCenterOptions;
    private static ImageOptions centerInsideOptions;
    private static ImageOptions centerCropOptions;
    private static ImageOptions circleCropOptions;
    private static ImageOptions dontTransformOptions;
    private static ImageOptions dontAnimateOptions;

    @NonNull
    @CheckResult
    public static ImageOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
        // Builds a new instance per call, so the caller can keep changing the result without
        // affecting anyone else.
        return new ImageOptions().placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withBitmapTransformation(@NonNull Transformation<Bitmap> transformation) {
        // Starts a fresh chain whose only setting is the given bitmap transformation.
        return new ImageOptions().transform(transformation);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withPriority(@NonNull com.bumptech.glide.Priority priority) {
        // Priority orders this request against others queued in Glide; the factory sets nothing
        // else.
        return new ImageOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static ImageOptions centerCropOptions() {
        // The first call builds and stores the preset; later calls skip construction and hand back
        // the stored object.
        if (centerCropOptions == null) {
            // autoClone comes last so that centerCrop lands on the original. Any option set
            // afterwards on the shared object goes to a clone instead, which leaves the preset
            // unchanged for other callers.
            centerCropOptions = new ImageOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions centerInsideOptions() {
        // Same lazy pattern as centerCropOptions; centerInside scales the image down to fit inside
        // the target without cropping.
        if (centerInsideOptions == null) {
            centerInsideOptions = new ImageOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions withSignature(@NonNull com.bumptech.glide.load.Key signature) {
        // A signature becomes part of the cache key, so changing it makes Glide load the resource
        // again instead of reusing a cached copy.
        return new ImageOptions().signature(signature);
    }

    @NonNull
    @CheckResult
    public static ImageOptions circleCropOptions() {
        // Shared circle-crop preset, built once and then returned as it is.
        if (circleCropOptions == null) {
            circleCropOptions = new ImageOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier scales the target size before decoding. For example, 0.5 with a 400 by
        // 300 target loads the image at 200 by 150.
        return new ImageOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withSkipMemoryCache(boolean skip) {
        // Passing true makes the request bypass Glide's in-memory cache; false keeps the default
        // behaviour.
        return new ImageOptions().skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withResourceClass(@NonNull Class<?> resourceClass) {
        // decode sets the class the request should produce, such as Bitmap or GifDrawable.
        return new ImageOptions().decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withTimeout(@IntRange(from = 0) int timeout) {
        // The timeout is in milliseconds and is read by network fetchers; the annotation allows
        // zero but not negative values.
        return new ImageOptions().timeout(timeout);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withDiskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        // Chooses which data, source or transformed, Glide writes to and reads from its disk
        // cache.
        return new ImageOptions().diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withDownsampleStrategy(@NonNull DownsampleStrategy option) {
        // The strategy decides how the decoded size relates to the requested size, for example
        // whether the image should fit inside it or fill it.
        return new ImageOptions().downsample(option);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withCompressFormat(@NonNull Bitmap.CompressFormat format) {
        // Format used when Glide encodes transformed bitmaps, for example for its disk cache.
        return new ImageOptions().encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withQuality(@IntRange(from = 0, to = 100) int quality) {
        // Quality runs from 0 to 100 and applies to lossy formats. For example, 90 with JPEG keeps
        // more detail than 50 but writes a larger file.
        return new ImageOptions().encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withErrorResource(@DrawableRes int resourceId) {
        // The given drawable resource is shown when the load fails.
        return new ImageOptions().error(resourceId);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withErrorDrawable(@Nullable Drawable drawable) {
        return new ImageOptions().error(drawable);
    }

    @NonNull
    @CheckResult
    public static ImageOptions fitCenterOptions() {
        // Shared fit-center preset, built and marked autoClone on its first call.
        if (fitCenterOptions == null) {
            fitCenterOptions = new ImageOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions withDecodeFormat(@NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
        // DecodeFormat picks the bitmap config Glide decodes into, such as ARGB_8888 or RGB_565.
        return new ImageOptions().format(decodeFormat);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withFrameTimeUs(@IntRange(from = 0) long frameTimeUs) {
        // The frame time is in microseconds; for example, 1000000 takes the frame one second into
        // a video.
        return new ImageOptions().frame(frameTimeUs);
    }

    @NonNull
    @CheckResult
    public static ImageOptions dontAnimateOptions() {
        // Shared preset that turns off animated decoding so the result is static, for example only
        // the first frame of a GIF.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new ImageOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions dontTransformOptions() {
        // Shared preset that removes all transformations from the request.
        if (dontTransformOptions == null) {
            dontTransformOptions = new ImageOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }

    @NonNull
    @CheckResult
    public static <T> ImageOptions withOption(@NonNull com.bumptech.glide.load.Option<T> key, @NonNull T value) {
        // Sets one typed Option; the generic T ties the value's type to the key, so a mismatch
        // fails at compile time.
        return new ImageOptions().set(key, value);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withOverrideSize(int size) {
        // override(size) uses the same value for width and height, so 100 asks for a 100 by 100
        // load.
        return new ImageOptions().override(size);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withOverrideDimensions(int width, int height) {
        // Fixes the load size whatever the target's own size; for example, 200 and 100 loads at
        // 200 by 100.
        return new ImageOptions().override(width, height);
    }

    @NonNull
    @CheckResult
    public static ImageOptions withPlaceholderResource(@DrawableRes int resourceId) {
        // The given drawable resource is shown while the load is in progress.
        return new ImageOptions().placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each override below forwards to RequestOptions and narrows the return type, so a chain
        // such as withPriority(p).centerCrop() stays typed as ImageOptions.
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // apply copies every option set on o onto this instance, and o's values win where both
        // define one.
        return (ImageOptions) super.apply(o);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y y) {
        return (ImageOptions) super.set(option, y);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions circleCrop() {
        return (ImageOptions) super.circleCrop();
    }

    @CheckResult
    @Override
    public ImageOptions clone() {
        // clone returns a copy whose later changes do not touch this instance; the shared presets
        // rely on this through autoClone.
        return (ImageOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (ImageOptions) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions decode(@NonNull Class<?> clazz) {
        return (ImageOptions) super.decode(clazz);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions theme(@Nullable Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions timeout(@IntRange(from = 0) int timeout) {
        return (ImageOptions) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces earlier transformations with this one; the varargs form below chains several.
        return (ImageOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions dontTransform() {
        return (ImageOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (ImageOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    @SafeVarargs
    public final ImageOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // The method is final because @SafeVarargs is only allowed on methods that cannot be
        // overridden; the transformations are applied in the order given.
        return (ImageOptions) super.transform(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @NonNull
    @Deprecated
    @CheckResult
    @Override
    @SafeVarargs
    public final ImageOptions transforms(@NonNull Transformation<Bitmap>... transformation) {
        // Forwards the deprecated base method unchanged and keeps the ImageOptions return type for
        // callers that still use it.
        return (ImageOptions) super.transforms(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (ImageOptions) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCenterCrop() {
        // The optional variants apply a transformation only to resource types that have one
        // registered, and skip the rest instead of failing.
        return (ImageOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (ImageOptions) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions error(@DrawableRes int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions error(@Nullable Drawable drawable) {
        return (ImageOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions placeholder(@DrawableRes int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions placeholder(@Nullable Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (ImageOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fallback(@DrawableRes int resourceId) {
        // The fallback drawable is shown when the model being loaded is null, whereas error covers
        // a load that fails.
        return (ImageOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fallback(@Nullable Drawable drawable) {
        return (ImageOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions disallowHardwareConfig() {
        // Stops Glide from decoding into hardware bitmaps, which cannot be drawn on a software
        // canvas or read pixel by pixel.
        return (ImageOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @Override
    public ImageOptions autoClone() {
        // Not marked @CheckResult because autoClone marks this object in place; every later setter
        // on it returns a modified copy.
        return (ImageOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions frame(@IntRange(from = 0) long frameTimeUs) {
        return (ImageOptions) super.frame(frameTimeUs);
    }

    @NonNull
    @Override
    public ImageOptions lock() {
        // lock also works in place: after it, any setter called on this object throws instead of
        // changing it.
        return (ImageOptions) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        // With true, the load succeeds only from the memory or disk cache and fails rather than
        // fetching the source.
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions useAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions skipMemoryCache(boolean b) {
        return (ImageOptions) super.skipMemoryCache(b);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions override(int size) {
        return (ImageOptions) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }
}
