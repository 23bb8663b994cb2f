package com.pelbetix.app.imagepicker;

/**
 * isFiltered always returns false, whatever the path, so nothing is dropped. build() installs this when no video filter is
 * set.
 */
public class DefaultVideoFilter implements MediaPickConfig.VideoFilter {
    public static DefaultVideoFilter create() {
        return new DefaultVideoFilter();
    }

    @Override
    public boolean isFiltered(String path) {
        return false;
    }
}
