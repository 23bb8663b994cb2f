/*
 * Holds folder-browsing state in a view model so that it outlives the screen that fills it, and
 * onCleared releases it.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelbetix.app.imagepicker.MediaPickConfig;

import media.LocalMediaItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：存储文件夹浏览需要依赖的数据
 */
public class FolderScanViewModel extends AndroidViewModel {
    MediaPickConfig config = null;
    // 文件夹路径到其中数据的映射
    HashMap<String, ArrayList<LocalMediaItem>> folderMap = null;
    // 文件夹的路径列表
    ArrayList<String> folderPaths = null;
    boolean loaded = false;
    /**
     * It is a Boolean rather than a boolean, so null stands for a state not yet set, apart from
     * true and false.
     */
    Boolean scanFinished = null;

    public FolderScanViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // 有必要的话，在这里释放一些资源
        config = null;
        // clear() empties the map and list objects themselves, so any other holder of the same
        // references also sees them empty; loaded is left as it was.
        if (folderMap != null) {
            folderMap.clear();
            folderMap = null;
        }
        if (folderPaths != null) {
            folderPaths.clear();
            folderPaths = null;
        }
        scanFinished = null;
    }
}
