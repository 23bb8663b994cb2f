/*
 * Keeps one local media list page's config, folder filter, items, selection and flags across
 * recreation of its fragment. hasScanned has three states: null until the fragment's onCreate
 * seeds it, true after a scan starts, finishes or fails, and false after onScanTotal.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelbetix.app.imagepicker.MediaPickConfig;

import media.LocalMediaItem;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述：数据列表浏览界面的依赖数据
 */
public class LocalListViewModel extends AndroidViewModel {
    // 配置
    MediaPickConfig config;
    // 默认显示模式，仅视频，仅图片，
    int selectMode = LocalMediaAdapter.MODE_ALL;
    // 所在文件夹的路径
    String folderPath = null;
    // 展示的数据
    List<LocalMediaItem> datas = null; // 全部数据
    // 选中的媒体文件
    LinkedHashMap<String, LocalMediaItem> selectedDatas = null; // 全部选择的数据
    // 界面是否初始化
    boolean viewCreated = false;
    // 扫描状态，扫描开始或出错时为true，结束时为false
    Boolean hasScanned = null;

    public LocalListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * viewCreated and selectMode are not reset here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        // 清除掉
        config = null;
        folderPath = null;
        datas = null;
        selectedDatas = null;
        hasScanned = null;
    }
}
