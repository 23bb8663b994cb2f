package com.pelbetix.app.imagepicker;

/**
 * isFiltered always returns false, whatever the path, so nothing is dropped. build() installs this when no image filter is
 * set.
 */
public class DefaultImageFilter implements MediaPickConfig.ImageFilter {
    public static DefaultImageFilter create() {
        return new DefaultImageFilter();
    }

    @Override
    public boolean isFiltered(String path) {
        return false;
    }
}
