// Small working replacement for danikula's videocache (not served by any registry): the
// listener of a url's caching progress.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
