package com.pelbetix.app.imagepicker;

/**
 * accept always returns false, whatever the path. build() installs this when no image filter is
 * set.
 */
public class DefaultImageFilter implements MediaPickConfig.ImageFilter {
    public static DefaultImageFilter create() {
        return new DefaultImageFilter();
    }

    @Override
    public boolean accept(String path) {
        return false;
    }
}
