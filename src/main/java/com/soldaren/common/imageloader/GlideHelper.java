package com.soldaren.common.imageloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static helpers that delegate to {@link Glide} and return {@link GlideRequests}.
 */
public final class GlideHelper {
    /**
     * This class is static helpers only and is never instantiated.
     */
    private GlideHelper() { }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void resetGlide() {
        Glide.enableHardwareBitmaps();
    }

    /**
     * Returns the singleton Glide instance.
     */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * Returns the directory holding the disk cache for Glide, or null.
     */
    @Nullable
    public static File getDiskCacheDir(@NonNull Context context) {
        // The result is null when no cache directory is available.
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Returns the named directory holding the disk cache for Glide, or null.
     *
     * @see #getDiskCacheDir(Context)
     */
    @Nullable
    public static File getDiskCacheDir(@NonNull Context context, @NonNull String diskCacheName) {
        return Glide.getPhotoCacheDir(context, diskCacheName);
    }

    /**
     * Initializes the static singleton instance with the given builder.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initializeGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    /**
     * Sets the singleton instance to the given preconfigured Glide instance.
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownGlide() {
        Glide.tearDown();
    }

    @Deprecated
    @NonNull
    public static GlideRequests getRequestManagerForActivity(@NonNull Activity activity) {
        // Glide.with returns a RequestManager. The cast throws ClassCastException unless that
        // manager is a GlideRequests, and the same applies to every overload below.
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    @NonNull
    public static GlideRequests getRequestManagerForFragment(@NonNull Fragment fragment) {
        // This overload takes the platform android.app.Fragment. The support-library fragment uses
        // getRequestManagerForSupportFragment instead.
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests getRequestManagerForContext(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests getRequestManagerForView(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests getRequestManagerForSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests getRequestManagerForFragmentActivity(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
