package com.pelbetix.app.imageviewer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.List;

public class ImageViewerViewModel extends AndroidViewModel {

    public ImageViewerViewModel(@NonNull Application application) {
        super(application);
    }

    //当前的页面
    public int page = 0;
    public int totalCount;
    public int mode;
    public boolean loading = false;
    public boolean hasMore;
    public int currentPosition;
    public List<ImageData> images = null;


    /**
     * Resets only position, page and list. totalCount, mode, loading and hasMore keep their
     * values.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        currentPosition = 0;
        page = 0;
        images = null;
    }

}
