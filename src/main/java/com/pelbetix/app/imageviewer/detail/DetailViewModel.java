/*
 * Keeps the viewer's data and current page across activity recreation, so initData reuses them
 * instead of reading the launch intent again; onCleared resets them.
 */
package com.pelbetix.app.imageviewer.detail;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class DetailViewModel extends AndroidViewModel {
    public int lastIndex;
    public int position; // 当前位置
    public DetailData detailData;

    public DetailViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        lastIndex = 0;
        position = 0;
        detailData = null;
    }
}
