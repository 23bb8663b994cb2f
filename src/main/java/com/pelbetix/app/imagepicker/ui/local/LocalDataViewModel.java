package com.pelbetix.app.imagepicker.ui.local;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelbetix.app.imagepicker.MediaPickConfig;

public class LocalDataViewModel extends AndroidViewModel {
    String currentTag;
    String[] selectedPaths;
    MediaPickConfig localDataConfig;
    int mediaType;
    String scanTag;
    LocalScanTask scanTask;
    LocalVideoProcessor mediaLoader;

    public LocalDataViewModel(@NonNull Application application) {
        super(application);
        currentTag = null;
        selectedPaths = null;
        mediaType = 1;
        scanTag = null;
        scanTask = null;
        mediaLoader = null;
    }

    /**
     * Cancels the scan and stops the loader so neither keeps running after the ViewModel is gone.
     * mediaType keeps its value.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        currentTag = null;
        selectedPaths = null;
        localDataConfig = null;
        scanTag = null;
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        if (mediaLoader != null) {
            mediaLoader.stopWorker();
            mediaLoader = null;
        }
        System.gc();
    }
}
