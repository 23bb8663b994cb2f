/*
 * Holds the viewer's paging state (current page, position, loaded list, loading and more-to-load
 * flags) and the download and login values it was launched with. These are public fields that
 * callers read and write directly, kept across configuration changes as ViewModel state.
 */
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
    public int imageCount;
    public int mode;
    public boolean loading = false;
    public boolean hasMore;
    public int position;
    public List<ImageData> imageList = null;
    public boolean canDownload;
    public int needPoints;
    public boolean isLogin;
    public int shituPoints;


    /**
     * Resets only position, page and list. imageCount, mode, loading and hasMore keep their
     * values.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        position = 0;
        page = 0;
        imageList = null;
    }

}
