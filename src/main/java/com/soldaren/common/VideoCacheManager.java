/*
 * Wraps one lazily built HttpProxyCacheServer, a local proxy that streams and caches remote media,
 * behind static calls. Each static method first asks the singleton for the proxy through
 * getOrCreateProxy. If building the proxy fails, the failure is logged and the methods fall back
 * to the original URL, to false, or to doing nothing. shutdown stops the proxy and clears the
 * field, so the next call builds a fresh one.
 */
package com.soldaren.common;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.CacheKeyUtil;

public class VideoCacheManager {
    private static final String TAG = "MediaCacheServer";

    private static class VideoCacheManagerHolder {
        private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    }

    public static VideoCacheManager getInstance() {
        return VideoCacheManagerHolder.INSTANCE;
    }

    /**
     * Null until the first successful build, and null again after shutdown.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Null gives an empty string, and a URL not starting with "http", for example "/sdcard/a.mp4",
     * is returned unchanged; only http and https addresses go through the proxy.
     */
    public static String getProxyUrl(String originUrl) {
        if (originUrl == null) {
            return "";
        }
        if (!originUrl.startsWith("http")) {
            return originUrl;
        }

        String proxyUrl = originUrl;
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxyUrl = proxy.getProxyUrl(originUrl);
        }
        return proxyUrl;
    }

    /**
     * Unlike getProxyUrl, this skips the null and scheme checks and passes needAppend straight to
     * the proxy's two-argument getProxyUrl.
     */
    public static String getCachedProxyUrl(String originUrl, boolean needAppend) {
        String proxyUrl = originUrl;
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxyUrl = proxy.getProxyUrl(originUrl, needAppend);
        }
        return proxyUrl;
    }

    /**
     * 判断该url是否已经被缓存过
     *
     * @param url 原始url
     * @return true代表缓存过
     */
    public static boolean isCached(String url) {
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            return proxy.isCached(url);
        }
        return false;
    }

    private VideoCacheManager() {

    }

    /**
     * A failed build leaves proxy null, so every later call tries again instead of remembering the
     * failure.
     */
    private HttpProxyCacheServer getOrCreateProxy() {
        if (proxy == null) {
            try {
                proxy = createProxy();
            } catch (Exception e) {
                Logger.e(TAG, "getProxy: " + e.getMessage());
            }
        }
        return proxy;
    }

    private HttpProxyCacheServer createProxy() {
        // The cache limit is 256 * 1024 * 1024 = 268435456 bytes, and cache files are named by
        // buildCacheFileName.
        return new HttpProxyCacheServer.Builder(ApplicationHolder.getAppContext())
                .maxCacheSize(256 * 1024 * 1024)
                .fileNameGenerator(createFileNameGenerator())
                .build();
    }

    private FileNameGenerator createFileNameGenerator() {
        return VideoCacheManager::buildCacheFileName;
    }

    /**
     * Cache file names come from CacheKeyUtil for the URL, so the same URL always maps to the same
     * cached file for isCached and for playback.
     */
    private static String buildCacheFileName(String url) {
        return CacheKeyUtil.generateCacheName(url, false);
    }

    public static void registerListener(CacheListener listener, String url) {
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxy.registerCacheListener(listener, url);
        }
    }

    /**
     * If no proxy exists yet, one is created just to be shut down. The stopped instance is
     * dropped, so a later call builds a new one.
     */
    public static void shutdown() {
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxy.shutdown();
            VideoCacheManager.getInstance().proxy = null;
        }
    }

    public static void unregisterListener(CacheListener listener) {
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxy.unregisterCacheListener(listener);
        }
    }

    public static void unregisterListenerForUrl(CacheListener listener, String url) {
        HttpProxyCacheServer proxy = VideoCacheManager.getInstance().getOrCreateProxy();
        if (proxy != null) {
            proxy.unregisterCacheListener(listener, url);
        }
    }

}
