package com.pelbetix.app.imagepicker;

/**
 * accept always returns false, whatever the path. build() installs this when no video filter is
 * set.
 */
public class DefaultVideoFilter implements MediaPickConfig.VideoFilter {
    public static DefaultVideoFilter create() {
        return new DefaultVideoFilter();
    }

    @Override
    public boolean accept(String path) {
        return false;
    }
}
