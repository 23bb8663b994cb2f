// Small working replacement for danikula's videocache (not served by any registry): names the
// cache file of a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
