package com.pelbetix.app.imageviewer;

/**
 * Lets a page close the viewer and read the values it was launched with.
 */
interface ImageViewerControls {

    boolean canDownload();
    void close();

    boolean isLogin();

    int getNeedPoints();

    int getShituPoints();
}
