/*
 * Fills in missing thumbnail, duration and size data for video items on a background thread and
 * announces each finished item on the event bus. enqueue() adds items to an incoming queue, where
 * run() first tries the thumbnail from the item's local id and any saved database row for its
 * path, and announces the item at once if thumb, duration, width and height are all present. Items
 * still lacking any of these go to a second queue, handled only while the incoming queue is empty:
 * there a thumbnail is saved into thumbDir, missing values are probed from the file, and a row is
 * stored before the announcement. When both queues are empty the thread waits on its own monitor
 * until enqueue() or stopWorker() notifies it.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.os.Bundle;

import com.pelbetix.app.imagepicker.LocalVideoEvent;
import com.pelbetix.app.imagepicker.db.AppDatabase;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.CacheKeyUtil;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ParseUtils;
import com.soldaren.common.utils.VideoUtil;

import event.EventBus;
import media.LocalMediaItem;
import entity.LocalVideo;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LocalVideoProcessor extends Thread {

    private final Queue<LocalData> incomingQueue = new ConcurrentLinkedQueue<>();
    private final Queue<LocalData> thumbQueue = new ConcurrentLinkedQueue<>();
    /**
     * volatile, so the loop sees a stopWorker() call even outside the lock.
     */
    private volatile boolean stopped;
    private String thumbDir;

    LocalVideoProcessor(String thumbDir) {
        stopped = false;
        // A null thumbDir falls back to an "image" folder inside the app cache directory.
        if (thumbDir == null) {
            File cacheDir = ApplicationHolder.getAppContext().getCacheDir();
            cacheDir = new File(cacheDir, "image");
            thumbDir = cacheDir.getPath();
        }
        this.thumbDir = thumbDir;
    }

    synchronized void enqueue(LocalMediaItem mediaItem) {
        // The cast means only LocalData items can be queued; any other LocalMediaItem throws
        // ClassCastException here.
        incomingQueue.add((LocalData) mediaItem);
        notify();
    }

    synchronized void stopWorker() {
        stopped = true;
        notify();
    }

    @Override
    public void run() {
        super.run();
        while (!stopped) {
            // Incoming items come first; the slower thumbnail work runs only when no new item is
            // waiting.
            if (!incomingQueue.isEmpty()) {
                LocalData data = incomingQueue.poll();
                // Items that are not videos are dropped without any event.
                if (data != null && data.isVideo()) {
                    if (data.getLocalId() > 0L) {
                        data.thumb = VideoUtil.getThumbnailPath(data._id);
                    }

                    LocalVideo video = AppDatabase.getInstance().localVideoDao().getByPath(data.path);
                    if (video != null) {
                        data.duration = ParseUtils.toInt(video.getDuration(), 0);
                        // The saved thumbnail is used only when the current thumb path does not
                        // exist as a file.
                        if (!FileUtils.isExistingFilePath(data.thumb)) {
                            data.thumb = video.getThumb();
                        }
                        data.width = video.getWidth();
                        data.height = video.getHeight();
                    }

                    // If any one of thumb, duration, width or height is missing, the item is sent
                    // to the thumbnail queue instead of being announced.
                    if (!FileUtils.isExistingFilePath(data.thumb)
                            || data.duration <= 0L
                            || data.getWidth() <= 0
                            || data.getHeight() <= 0) {
                        thumbQueue.add(data);
                    } else {
                        Bundle bundle = new Bundle();
                        // The item is stored in LargeObjectDepository, and only the int key it
                        // returns travels in the Bundle.
                        bundle.putInt(LocalVideoEvent.KEY_VIDEO_DATA, LargeObjectDepository.put(data));
                        EventBus.getInstance().sendEvent(LocalVideoEvent.EVENT_LOCAL_VIDEO_CHANGED, bundle);
                    }
                }
            } else if (!thumbQueue.isEmpty()) {
                LocalData data = thumbQueue.poll();
                if (data == null) continue;

                String name = CacheKeyUtil.generateCacheName(data.path, false);
                // A thumbnail is generated only if the current one is missing, and it is saved
                // under a name derived from the video path.
                if (!FileUtils.isExistingFilePath(data.thumb)) {
                    data.thumb = VideoUtil.saveThumbnail(data.path,
                            thumbDir,
                            name);
                }
                // The file is probed once, only if some value is missing, and only the missing
                // values are overwritten.
                if (data.width <= 0 || data.height <= 0 || data.duration <= 0L) {
                    VideoUtil.VideoInfo info = VideoUtil.getVideoInfo(data.path);
                    if (data.width <= 0) {
                        data.width = info.width;
                    }
                    if (data.height <= 0) {
                        data.height = info.height;
                    }
                    if (data.duration <= 0L) {
                        data.duration = info.duration;
                    }
                }
                // The item is stored keyed by path.hashCode(), so the next scan finds it through
                // getByPath.
                AppDatabase.getInstance().localVideoDao()
                        .insert(new LocalVideo(data.path.hashCode(),
                                data.path,
                                data.duration,
                                data.thumb,
                                data.width,
                                data.height));
                Bundle bundle = new Bundle();
                bundle.putInt(LocalVideoEvent.KEY_VIDEO_DATA, LargeObjectDepository.put(data));
                EventBus.getInstance().sendEvent(LocalVideoEvent.EVENT_LOCAL_VIDEO_CHANGED, bundle);
            } else {
                synchronized (this) {
                    try {
                        // enqueue and stopWorker notify under the same lock to wake this wait, so
                        // what they did before it is checked here again.
                        if (!stopped && incomingQueue.isEmpty() && thumbQueue.isEmpty()) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop then checks stopped and the queues
                        // again.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
