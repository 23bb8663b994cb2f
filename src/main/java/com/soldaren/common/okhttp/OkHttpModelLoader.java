/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models. The factory holds a Call.Factory,
 * either one passed in or a process-wide OkHttpClient created on first use. Each loader it builds
 * gives that same client to a new OkHttpDataFetcher for every load.
 */
package com.soldaren.common.okhttp;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 自定义的Glide数据加载器，使用Okhttp加载数据
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory callFactory;//Okjttp中的Client工厂

    public OkHttpModelLoader(@NonNull Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                               @NonNull Options options) {
        // The GlideUrl itself is the cache key for LoadData; width, height and options play no
        // part in the fetch.
        return new LoadData<>(model, new OkHttpDataFetcher(callFactory, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl regardless of scheme or host.
        return true;
    }

    /**
     * The default factory for {@link OkHttpModelLoader}s.
     */
    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Shared by every factory made with the no-argument constructor; volatile so the
         * double-checked lock below publishes a fully built client.
         */
        private static volatile Call.Factory defaultCallFactory;//Okjttp中的Client工厂
        private final Call.Factory callFactory;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public OkHttpModelLoaderFactory() {
            this(createDefaultCallFactory());
        }

        private static Call.Factory createDefaultCallFactory() {
            // Checked again inside the lock so two threads racing here still create only one
            // client.
            if (defaultCallFactory == null) {
                synchronized (OkHttpModelLoaderFactory.class) {
                    if (defaultCallFactory == null) {
                        // A plain client with no interceptors, so its responses are not wrapped by
                        // ProgressInterceptor.
                        defaultCallFactory = new OkHttpClient();
                    }
                }
            }

            return defaultCallFactory;
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         * @see #createDefaultCallFactory()
         */
        public OkHttpModelLoaderFactory(@NonNull Call.Factory client) {
            this.callFactory = client;
        }

        @Override
        @NonNull
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(callFactory);
        }

        /**
         * Nothing is released here; the client outlives the factory.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
