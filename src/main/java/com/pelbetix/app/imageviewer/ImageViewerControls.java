package com.pelbetix.app.imageviewer;

/**
 * Lets a caller close the viewer and read its finished, playing and index state.
 */
interface ImageViewerControls {

    boolean isFinished();
    void close();

    boolean isPlaying();

    int getCurrentIndex();

    int getTotalCount();
}
