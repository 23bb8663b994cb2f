/*
 * Configures the app's Glide instance at startup through the annotated module. applyOptions sets
 * RGB_565 decoding as the default, adds a 250 MB disk cache in the directory from
 * ImageLoader.getCacheDir when that path is non-null, and sizes the memory cache and bitmap pool
 * with Glide's own calculator. registerComponents swaps Glide's network loader for one built on an
 * OkHttp client with a progress interceptor.
 */
package com.soldaren.common.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.okhttp.OkHttpModelLoader;
import com.soldaren.common.okhttp.ProgressInterceptor;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@com.bumptech.glide.annotation.GlideModule
public class DDGlideModule extends AppGlideModule {

    // 缓存大小250M
    public static final int DISK_CACHE_SIZE_BYTES = 1024 * 1024 * 250;

    /**
     * 自定义glide配置
     *
     * @param context 应用的上下文
     * @param builder Glide的构建对象
     */
    @SuppressLint("CheckResult")
    @Override
    public void applyOptions(@NonNull Context context,
                             @NonNull GlideBuilder builder) {
        // PREFER_RGB_565 asks for 2 bytes per pixel instead of 4 where the image allows it.
        RequestOptions option = new RequestOptions();
        option.format(DecodeFormat.PREFER_RGB_565);
        builder.setDefaultRequestOptions(option);

        String path = ImageLoader.getCacheDir(context);
        // disk cache
        if (path != null) {
            // The limit is 1024 * 1024 * 250 = 262144000 bytes; with a null path Glide keeps its
            // default disk cache.
            builder.setDiskCache(new DiskLruCacheFactory(path, DISK_CACHE_SIZE_BYTES));
        }

        // memory cache size
        MemorySizeCalculator calculator =
                new MemorySizeCalculator.Builder(context).build();
        // The calculator gives Glide's device-based defaults, which are set here explicitly as the
        // LRU memory cache and bitmap pool sizes.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
    }

    /**
     * 全局替换网络请求框架，使用自己的网络请求
     *
     * @param context  应用上下文
     * @param glide    单例对象
     * @param registry 注册对象
     */
    @Override
    public void registerComponents(@NonNull Context context,
                                   @NonNull Glide glide,
                                   @NonNull Registry registry) {
        // Read, connect and write each time out after 20 * 1000 = 20000 ms.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                // time out
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new ProgressInterceptor());

        // replace drops the existing GlideUrl to InputStream loaders, so network image loads go
        // through this client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.OkHttpModelLoaderFactory(builder.build()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With manifest parsing off, Glide ignores GlideModule entries declared in the manifest
        // and uses only the annotated modules.
        return false;
    }
}
