/*
 * Holds the picker screen's state so it outlives configuration changes: the current tag, selected
 * paths, config, media type, scan tag, a running scan task and a video processor. When the
 * ViewModel is cleared it drops these references, cancels the scan task and stops the video
 * processor's worker.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelbetix.app.imagepicker.MediaPickConfig;

public class LocalDataViewModel extends AndroidViewModel {
    String currentTag;
    String[] selectedPaths;
    MediaPickConfig config;
    int mediaType;
    String scanTag;
    LocalScanTask scanTask;
    LocalVideoProcessor videoProcessor;
    String title;
    String[] tabTitles;
    int page;
    String pageTitle;

    public LocalDataViewModel(@NonNull Application application) {
        super(application);
        currentTag = null;
        selectedPaths = null;
        mediaType = 1;
        scanTag = null;
        scanTask = null;
        videoProcessor = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        currentTag = null;
        selectedPaths = null;
        config = null;
        scanTag = null;
        // Each background helper is stopped before its reference is dropped, and the null checks
        // cover the case where none was started.
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        if (videoProcessor != null) {
            videoProcessor.stopWorker();
            videoProcessor = null;
        }
        System.gc();
    }
}
