/*
 * Runs on the main thread once a cover frame has been written. It closes the loading dialog, then
 * either opens the activity's cropper on that file or shows a failure toast if no file exists at
 * the path.
 */
package com.pelbetix.app.vframe;

import android.net.Uri;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.LoadingUtil;
import com.soldaren.common.utils.ToastUtil;

import java.io.File;

class CoverTask implements Runnable {
    final String path;
    final VideoFrameActivity activity;

    CoverTask(VideoFrameActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        LoadingUtil.dismiss();
        if (!FileUtils.isExistingFilePath(path)) {
            ToastUtil.show("封面图获取失败");
        } else {
            activity.cropImage(Uri.fromFile(new File(path)));
        }
    }
}
