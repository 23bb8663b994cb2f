/*
 * Static helpers that load URLs into ImageViews with Glide, download files with progress, and
 * manage Glide's memory and disk caches. Each loadImage variant picks a RequestManager from a
 * fragment, an activity or the application context and passes it to loadInto. loadInto builds a
 * centre-cropped request, applies the optional options and an optional LoadListener, then starts
 * it. Most helpers catch and print exceptions instead of throwing. getCacheDir computes the image
 * cache path once and keeps it in a static field that getCacheFile reads.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.soldaren.common.utils.ApplicationHolder;

import java.io.File;

/**
 * Glide的简单包装类，如需详细设置，建议增加新的加载方法，或者直接用原生类
 */

public class ImageLoader {
    private ImageLoader() {}

    /**
     * Set on the first getCacheDir call and reused afterwards. Later calls ignore their Context
     * and the current storage state.
     */
    private static String cacheDirectory;

    /**
     * 加载图片，如果ImageView之前有其它图片，它将自动清除。如果需要自己配置，通过load传进去即可。
     * @param fragment Fragment对象
     * @param url 资源URL
     * @param imageView 显示图片的ImageView
     */
    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        // Glide.with(fragment) ties the request to the fragment's lifecycle. The request pauses
        // when the fragment stops and is cleared when it is destroyed.
        loadInto(Glide.with(fragment), url, imageView, null, null);
    }

    /**
     * 加载图片，如果ImageView之前有其它图片，它将自动清除。如果需要自己配置，通过load传进去即可。
     * @param fragment Fragment对象
     * @param url 资源URL
     * @param imageView 显示图片的ImageView
     * @param options 选项
     * @param listener 图片加载回调。注意，该回调会在主线程回调
     */
    public static void loadImageWithCallback(Fragment fragment, String url, ImageView imageView,
                                             RequestOptions options, ImageLoadResultCallback listener) {
        loadInto(Glide.with(fragment), url, imageView, options, listener);
    }

    public static void loadImage(FragmentActivity activity, String url, ImageView imageView) {
        loadInto(Glide.with(activity), url, imageView, null, null);
    }

    public static void loadImageWithCallback(FragmentActivity activity, String url, ImageView imageView,
                                             RequestOptions options, ImageLoadResultCallback listener) {
        loadInto(Glide.with(activity), url, imageView, options, listener);
    }

    /**
     * Catches exceptions thrown while building or starting the request. Failures during the load
     * itself go to listener instead.
     */
    public static void loadInto(RequestManager manager, String url, ImageView view,
                                RequestOptions options, ImageLoadResultCallback listener) {
        try {
            // Raw type so the builder chains without a type argument. centerCrop() is applied before any
            // options.
            RequestBuilder<Drawable> builder = manager.load(url).centerCrop();
            // The options come after centerCrop, so a transformation set in options, such as
            // fitCenter, replaces the crop.
            if(options != null)
                builder = builder.apply(options);
            // The return value is ignored because addListener changes this builder in place.
            // LoadListener returns false, so Glide still puts the image or error drawable into
            // view.
            if(listener != null)
                builder.addListener(new LoadListener<>(url, listener));
            // into cancels any earlier request on the same ImageView before starting this one.
            builder.into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载图片，如果ImageView之前有其它图片，它将自动清除。如果需要自己配置，通过load传进去即可。
     * @param url 资源URL
     * @param imageView 显示图片的ImageView
     */
    public static void loadImage(String url, ImageView imageView) {
        // With the application context, the request follows the app's lifecycle rather than a
        // screen's. It keeps running after the screen closes unless clearView is called.
        loadInto(Glide.with(ApplicationHolder.getAppContext()), url, imageView, null, null);
    }

    /**
     * 加载图片，如果ImageView之前有其它图片，它将自动清除。如果需要自己配置，通过load传进去即可。
     * @param url 资源URL
     * @param imageView 显示图片的ImageView
     * @param options 选项
     * @param listener 图片加载回调。注意，该回调会在主线程回调
     */
    public static void loadImageWithCallback(String url, ImageView imageView,
                                             RequestOptions options, ImageLoadResultCallback listener) {
        loadInto(Glide.with(ApplicationHolder.getAppContext()), url, imageView, options, listener);
    }

    /**
     * 加载完图片一定要在onDestroyView或onDestroy清除，否则容易有内存泄漏，或者在adapter中致命错误
     */
    public static void clearView(Context context, View toClearView) {
        try {
            Glide.with(context).clear(toClearView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseRequests(Context context) {
        try {
            // Empties Glide's memory cache. Glide requires the main thread for this and throws
            // otherwise, and the catch prints that.
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片，并且显示下载进度
     */
    public static void downloadWithProgress(Context context, String url, ImageLoadCallback listener) {
        try {
            // download yields the source file. ProgressImageTarget forwards its events to listener
            // together with url.
            Glide.with(context)
                    .download(url)
                    .into(new ProgressImageTarget(url, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定URL对应的图片缓存
     * @deprecated 不赞成使用
     */
    @Deprecated
    public static File getCacheFile(Context context, String url) {
        try {
            // Rebuilds the data key from the URL with the empty signature, so entries saved under
            // any other signature are not found.
            DataCacheKey dck = new DataCacheKey(new GlideUrl(url), EmptySignature.obtain());
            // SafeKeyGenerator hashes the key into the entry name that DiskLruCache uses as a file
            // name.
            String safeKey = new SafeKeyGenerator().getSafeKey(dck);
            // Opens with app version 1 and one value per entry. The directory must be the one the
            // disk cache writes to, or the lookup finds nothing.
            DiskLruCache diskLruCache = DiskLruCache
                    .open(new File(getCacheDir(context)), 1, 1, DDGlideModule.DISK_CACHE_SIZE_BYTES);
            try {
                DiskLruCache.Value cache = diskLruCache.get(safeKey);
                if (cache != null) {
                    // Index 0 because each entry holds a single value.
                    return cache.getFile(0);
                }
            } finally {
                diskLruCache.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Returns null when the entry is absent or any step throws.
        return null;
    }

    /**
     * When external storage is mounted, returns the external cache directory plus "/image_cache".
     * Otherwise returns the internal cache directory plus "/image_cache".
     */
    public static String getCacheDir(Context context) {
        if(cacheDirectory == null) {
            cacheDirectory = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                    context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath()
                    + "/image_cache";
        }
        return cacheDirectory;
    }

    public static void trimMemory(Context context, int level) {
        try {
            // level is a ComponentCallbacks2 trim level as passed to onTrimMemory. Glide frees
            // more of its caches for higher levels.
            Glide.get(context).trimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts RequestListener to ImageLoadResultCallback. It reports the URL given at construction
     * rather than the model Glide passes in.
     */
    private static class LoadListener<T> implements RequestListener<T> {
        private String key;
        private ImageLoadResultCallback callback;

        public LoadListener(String key, ImageLoadResultCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                  Target<T> target, boolean isFirstResource) {
            // A null exception gives an empty message.
            if(callback != null) callback.onFailure(key, e != null ? e.getMessage() : "");
            // Returning false lets Glide go on to show the error drawable on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target,
                                     DataSource dataSource,
                                     boolean isFirstResource) {
            if(callback != null) callback.onSuccess(key);
            // Returning false lets Glide set the resource on the target as usual.
            return false;
        }
    }
}
