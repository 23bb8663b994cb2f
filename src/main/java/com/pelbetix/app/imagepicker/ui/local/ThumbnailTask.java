/*
 * Finalises selected items before they are delivered, on a background thread. For a video it reads
 * the real size when unconfirmed and copies an existing cover into the cache directory under an
 * MD5-derived name. For an image it swaps width and height when the file reports 90 or 270 degrees
 * of rotation. It always ends by posting the listener to the main thread, even for an empty list.
 */
package com.pelbetix.app.imagepicker.ui.local;

import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.Md5Utils;
import com.soldaren.common.utils.VideoUtil;

import java.io.File;
import java.util.List;

public class ThumbnailTask implements Runnable {
    private List<LocalData> mediaList;
    private CompletionListener listener;
    private String cachePath;

    public ThumbnailTask(List<LocalData> mediaList, String cachePath, CompletionListener l) {
        this.mediaList = mediaList;
        this.cachePath = cachePath;
        this.listener = l;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void dispatchCallback() {
        AppExecutors.getInstance().getMainThreadExecutor().execute(this::notifyListener);
    }

    @Override
    public void run() {
        if (mediaList == null || mediaList.isEmpty()) {
            dispatchCallback();
            return;
        }
        long start = System.currentTimeMillis();

        for (LocalData media : mediaList) {
            if (media == null) continue;
            if (media.isVideo()) {
                if (!media.isRealWH()) {
                    int[] wh = VideoUtil.getVideoSize(media.path, media.path_uri);
                    if (wh != null && wh.length >= 2) {
                        media.width = wh[0];
                        media.height = wh[1];
                    }
                }
                // Set even when the size could not be read, so the item is not measured again on a
                // later completion.
                media.setRealWH(true);

                if (cachePath != null && !cachePath.isEmpty() && FileUtils.isExistingFilePath(media.thumb)) {
                    // 将封面复制到缓存目录
                    String name = Md5Utils.stringMd5(media.thumb);
                    String saveFile = cachePath + "/" + name + ".jpg";
                    if (FileUtils.isExistingFilePath(saveFile) || FileUtils.copyFile(new File(media.thumb), new File(saveFile))) {
                        media.thumb = saveFile;
                    }
                }
            } else {
                // A 4000x3000 photo reporting 90 degrees becomes 3000x4000. Other angles,
                // including 180, keep the stored order.
                int degree = BitmapUtil.readPictureDegreeFromPath(media.path);
                if (degree == 90 || degree == 270) {
                    int width = media.width;
                    media.width = media.height;
                    media.height = width;
                }
                media.setRealWH(true);
            }
        }

        long runDiff = System.currentTimeMillis() - start;
        // Pads the run to at least 200 ms, e.g. a 50 ms pass sleeps 150 ms before calling back.
        if (runDiff < 200) {
            try {
                Thread.sleep(200 - runDiff);
            } catch (Exception e) {
                // Ignore
            }
        }
        dispatchCallback();
    }

    /**
     * Invoked on the main thread executor after every item has been handled.
     */
    public interface CompletionListener {
        void onFinish();
    }
}
