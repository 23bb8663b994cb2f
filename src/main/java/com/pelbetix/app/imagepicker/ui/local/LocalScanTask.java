/*
 * Runs on its own low-priority thread to gather the device's videos and images into one list,
 * newest first, and reports progress to a listener through the handler. run() posts a start
 * message and queries MediaStore for videos and images, with the size, dimension, duration and
 * excluded-path conditions built into each selection. Before Android R it also walks the
 * configured short-video folders on external storage; it then posts the combined count as the
 * total. emitInOrder merges the three sources by time, and each emit method either builds a
 * LocalData item or posts the position with no item when the entry is skipped. Every message goes
 * through postMessage, which batches data items and, while the task is in the background, holds
 * the finish message back until setForeground(true); cancel() drops the handler and listener so
 * later posts and deliveries are ignored.
 */
package com.pelbetix.app.imagepicker.ui.local;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetix.app.imagepicker.MediaPickConfig;
import com.pelbetix.app.imagepicker.model.LocalData;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.CacheKeyUtil;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.common.utils.VideoUtil;
import com.soldaren.common.utils.WeakMessageHandler;

import media.LocalMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Being a Thread, start() launches run() for the scan, while the MessageListener side receives the
 * messages that run() posts back through handler.
 */
public class LocalScanTask extends Thread implements WeakMessageHandler.MessageListener {
    private static final String TAG = "ScanLocalDataTask";

    /**
     * Message codes handled by onMessage; MSG_DATA carries the total in arg1, the position in arg2
     * and an ArrayList of items, or nothing, in obj.
     */
    private static final int MSG_START = 0;
    private static final int MSG_TOTAL = 1;
    private static final int MSG_DATA = 2;
    private static final int MSG_FINISH = 3;
    private ScanListener listener;

    /**
     * Only onData must be implemented; the other callbacks do nothing by default, except onError,
     * which shows a toast with the code in parentheses, e.g. msg "failed" and extra 3 give
     * "failed(3)".
     */
    abstract static class ScanListener {
        void onStart() {
        }

        void onTotal(int total) {
        }

        abstract void onData(ArrayList<LocalMediaItem> datas, int total, int position);

        void onFinish() {
        }

        void onError(String msg, int extra) {
            ToastUtil.showToast(msg + "(" + extra + ")");
        }
    }

    /**
     * Set by cancel() and checked before each query and before each merged entry, so a cancelled
     * scan stops at the next entry.
     */
    private boolean cancelled;
    /**
     * While false, batched data stays in pendingMessage, and the finish message is parked in
     * finishMessage instead of being sent.
     */
    private boolean foreground;
    private boolean started;

    /**
     * Set to null by cancel(); postMessage and setForeground check for null before using it.
     */
    private WeakMessageHandler handler = new WeakMessageHandler(this);

    @Override
    public void onMessage(Message msg) {
        // The field is read once into a local, so a cancel() that nulls it between the check and
        // the call cannot cause a null dereference.
        ScanListener listener = this.listener;
        if (listener == null) return;

        switch (msg.what) {
            case MSG_START:
                listener.onStart();
                break;

            case MSG_TOTAL:
                listener.onTotal(msg.arg1);
                break;

            case MSG_DATA:
                // A batch made only of skipped entries has no obj, so its position never reaches
                // the listener.
                if (msg.obj != null)
                    listener.onData((ArrayList<LocalMediaItem>) msg.obj, msg.arg1, msg.arg2);
                break;

            case MSG_FINISH:
                listener.onFinish();
                break;
        }
    }

    /**
     * Time of the last data dispatch in ms; starting at 0 lets the first data message go out at
     * once while in foreground.
     */
    private long lastSendTime = 0;
    /**
     * Batch being built: its obj list grows with each item, and arg1/arg2 hold the latest total
     * and position.
     */
    private Message pendingMessage;
    /**
     * Finish message parked while in background, sent by setForeground when the task returns to
     * foreground.
     */
    private Message finishMessage;
    private final MediaPickConfig config;

    LocalScanTask(@NonNull MediaPickConfig config) {
        this.config = config;
        this.cancelled = false;
        this.foreground = true;
        this.started = false;
    }

    /**
     * Called only from the scan thread, under the same lock as cancel() and setForeground(). After
     * cancel() the handler is null, so every later call is ignored.
     */
    private synchronized void postMessage(int what, int total, int position, LocalMediaItem mediaItem) {
        if (handler == null || cancelled) return;

        if (what == MSG_DATA) {
            // 数据消息合并发送，前台时至多每300ms发送一次
            if (pendingMessage == null) {
                // One Message is reused for the batch until it is sent; obtainMessage sets the
                // handler as its target, so sendMessage can dispatch it later.
                pendingMessage = handler.obtainMessage();
            }
            if (mediaItem != null) {
                // obj gets a new list on the first real item; once a batch is sent, pendingMessage
                // is reset to null, so a sent message is never changed again.
                if (!(pendingMessage.obj instanceof ArrayList)) {
                    pendingMessage.obj = new ArrayList<LocalMediaItem>();
                }
                ((ArrayList) pendingMessage.obj).add(mediaItem);
            }
            // arg1/arg2 are overwritten on each call, so a batch holding the items at positions 4,
            // 5 and 6 is delivered with position 6.
            pendingMessage.what = what;
            pendingMessage.arg1 = total;
            pendingMessage.arg2 = position;

            long now = System.currentTimeMillis();
            // Sends only when more than 300 ms have passed: with the last send at 1000, a call at
            // 1250 keeps batching and a call at 1301 sends. In the background nothing is sent and
            // the batch keeps growing.
            if (foreground && now - lastSendTime > 300) {
                lastSendTime = now;
                handler.sendMessage(pendingMessage);
                pendingMessage = null;
            }
        } else {
            if (foreground) {
                // The remaining batch is sent before the finish message, so the listener receives
                // every item before onFinish.
                if (what == MSG_FINISH && pendingMessage != null) {
                    handler.sendMessage(pendingMessage);
                    pendingMessage = null;
                }
                handler.obtainMessage(what, total, position).sendToTarget();
            } else if (what == MSG_FINISH) {
                finishMessage = handler.obtainMessage();
                finishMessage.what = what;
                finishMessage.arg1 = total;
                finishMessage.arg2 = position;
                finishMessage.obj = mediaItem;
            }
        }
    }

    private boolean isAlreadyAdded(int id, String path) {
        // Only the path is checked against the selection map, and only when the config asks to
        // exclude already selected items; id is not used.
        return config.isSelectExclude() && config.getSelectDatas() != null && config.getSelectDatas().containsKey(path);
    }

    /**
     * Returns dirPath itself if it is a file that passes every check, otherwise the matching files
     * found by recursing into it; a path that is neither yields an empty list.
     */
    private List<File> listFiles(String dirPath) {
        if (dirPath == null) return new ArrayList<>();

        List<File> result = new ArrayList<>();

        File file = new File(dirPath);
        if (file.isFile()) {
            VideoUtil.VideoInfo info = VideoUtil.getVideoInfo(dirPath);
            // A file whose probed duration is zero or less is dropped before the other checks run.
            if (info.duration <= 0) {
                return result;
            }

            // Files ending in .download are skipped even when they probe with a duration.
            if (dirPath.endsWith(".download")) {
                return result;
            }
            if (isExcluded(dirPath)) {
                return result;
            }
            // Each bound applies only when it is set above zero: with a minimum of 1000 bytes and
            // a maximum of 0, a 500-byte file is rejected and any file of 1000 bytes or more is
            // kept.
            if ((config.getVideoMinSize() > 0 && file.length() < config.getVideoMinSize())
                    || (config.getVideoMaxSize() > 0 && file.length() > config.getVideoMaxSize())) {
                return result;
            }
            if ((config.getVideoMinDuration() > 0 && info.duration < config.getVideoMinDuration())
                    || (config.getVideoMaxDuration() > 0 && info.duration > config.getVideoMaxDuration())) {
                return result;
            }
            result.add(file);
            return result;
        } else {
            // listFiles returns null for a path that is not a readable directory, which ends the
            // recursion there.
            File[] files = file.listFiles();
            if (files == null) {
                return result;
            }

            for (File f : files) {
                List<File> fl = listFiles(f.getAbsolutePath());
                result.addAll(fl);
            }
        }
        return result;
    }

    /**
     * Orders newest first: the file with the later lastModified sorts before the other, and equal
     * times compare as 0.
     */
    private static int compareByModified(File f1, File f2) {
        try {
            return f1.lastModified() == f2.lastModified() ? 0 : (f1.lastModified() >= f2.lastModified() ? -1 : 1);
        } catch (Exception e) {
            Log.e(TAG, "compare: " + e.getMessage());
            return 1;
        }
    }

    private boolean isExcluded(String path) {
        if (path == null) return false;
        if (!config.getExcludePaths().isEmpty()) {
            for (String p : config.getExcludePaths()) {
                // Plain prefix match, e.g. an entry "/sdcard/X" excludes "/sdcard/X/1.mp4".
                if (p != null && path.startsWith(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when cancelled or when the query throws; run() then counts zero images.
     */
    private Cursor queryImages() {
        if (cancelled) return null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE
        };

        StringBuilder selection = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();

        // Each excluded path becomes its own "DATA NOT LIKE ?" clause, with the path plus a
        // trailing % bound as an argument instead of being written into the SQL text.
        if (!config.getExcludePaths().isEmpty()) {
            for (String p : config.getExcludePaths()) {
                if (selection.length() != 0) selection.append(" AND ");
                selection.append(MediaStore.Images.Media.DATA)
                        .append(" NOT LIKE ?");
                params.add(p + "%");
            }
        }

        // A row with a negative SIZE still passes the minimum; the maximum below has no such
        // exception.
        if (config.getImageMinSize() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append("(")
                    .append(MediaStore.Images.Media.SIZE).append(" < ").append("0")
                    .append(" OR ")
                    .append(MediaStore.Images.Media.SIZE).append(" >= ")
                    .append(config.getImageMinSize())
                    .append(")");
        }
        if (config.getImageMaxSize() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Images.Media.SIZE).append(" <= ").append(config.getImageMaxSize());
        }
        // Width and height minimums follow the same rule as size: a negative stored value passes,
        // otherwise it must reach the configured minimum.
        if (config.getImageMinWidth() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append("(")
                    .append(MediaStore.Images.Media.WIDTH).append(" < ").append("0")
                    .append(" OR ")
                    .append(MediaStore.Images.Media.WIDTH).append(" >= ").append(config
                    .getImageMinWidth())
                    .append(")");
        }
        if (config.getImageMinHeight() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append("(")
                    .append(MediaStore.Images.Media.HEIGHT).append(" < ").append("0")
                    .append(" OR ")
                    .append(MediaStore.Images.Media.HEIGHT).append(" >= ").append(config
                    .getImageMinHeight())
                    .append(")");
        }

        try {
            // Rows come back sorted by DATE_ADDED, newest first, which emitInOrder needs for its
            // merge.
            return ApplicationHolder.getAppContext().getContentResolver().query(uri, projection,
                    selection.length() == 0 ? null : selection.toString(),
                    params.isEmpty() ? null : params.toArray(new String[0]),
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            Log.e(TAG, "queryImage: " + e.getMessage());
        }
        return null;
    }

    private List<File> collectLocalFiles() {
        // From Android R on, the folder walk is skipped and no loose files are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new ArrayList<>();
        }

        String externalDir = null;
        if (FileUtils.isExternalStorageMounted())
            externalDir = Environment.getExternalStorageDirectory().toString();
        if (externalDir == null)
            return new ArrayList<>();

        List<File> results = new ArrayList<>();
        // Each configured folder is resolved against the external storage root; an excluded folder
        // is skipped as a whole, and files inside it are checked again in listFiles.
        for (String path : config.getShortVideoPaths()) {
            if (isExcluded(path)) continue;
            results.addAll(listFiles(externalDir + "/" + path));
        }
        // Sorting newest first keeps the most recent file at index 0, matching the cursor order
        // that emitInOrder merges against.
        Collections.sort(results, LocalScanTask::compareByModified);
        return results;
    }

    private Cursor queryVideos() {
        if (cancelled) return null;

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE
        };

        StringBuilder selection = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        if (!config.getExcludePaths().isEmpty()) {
            for (String p : config.getExcludePaths()) {
                if (selection.length() != 0) selection.append(" AND ");
                selection.append(MediaStore.Video.Media.DATA)
                        .append(" NOT LIKE ?");
                params.add(p + "%");
            }
        }

        // Unlike queryImages, these bounds have no clause for negative values, so a row with a
        // SIZE or DURATION below zero fails any minimum set here.
        if (config.getVideoMinSize() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Video.Media.SIZE).append(" >= ").append(config.getVideoMinSize());
        }
        if (config.getVideoMaxSize() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Video.Media.SIZE).append(" <= ").append(config.getVideoMaxSize());
        }
        if (config.getVideoMinDuration() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Video.Media.DURATION).append(" >= ").append(config
                    .getVideoMinDuration());
        }
        if (config.getVideoMaxDuration() > 0) {
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Video.Media.DURATION).append(" <= ").append(config
                    .getVideoMaxDuration());
        }

        try {
            // Sorted by DATE_ADDED, newest first, for the merge in emitInOrder.
            return ApplicationHolder.getAppContext().getContentResolver().query(uri,
                    projection,
                    selection.length() == 0 ? null : selection.toString(),
                    params.isEmpty() ? null : params.toArray(new String[0]),
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            Log.e(TAG, "queryVideo: " + e.getMessage());
        }
        return null;
    }

    // 按添加时间从新到旧合并视频、本地短视频和图片三路数据
    private void emitInOrder(Cursor videos, List<File> innerVideos, Cursor cursorImage, int total) {
        // Each source keeps the time of its head entry; 0 marks a source that is empty, used up or
        // unreadable.
        long timeVideo = 0L;
        if (videos != null) {
            videos.moveToFirst();
            if (!videos.isAfterLast()) {
                try {
                    int columnIndex = videos.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                    timeVideo = videos.getLong(columnIndex);
                } catch (Exception ignore) {
                }
            }
        }

        long timeInnerVideo = 0L;
        if (innerVideos != null && !innerVideos.isEmpty()) {
            // lastModified is in milliseconds and DATE_ADDED in seconds, hence the division: 5000
            // ms becomes 5.
            timeInnerVideo = innerVideos.get(0).lastModified() / 1000;
        }

        long timeImage = 0L;
        int currentIndex = 0;
        if (cursorImage != null) {
            cursorImage.moveToFirst();
            if (!cursorImage.isAfterLast()) {
                try {
                    int columnIndex = cursorImage.getColumnIndexOrThrow(MediaStore
                            .Images.Media.DATE_ADDED);
                    timeImage = cursorImage.getLong(columnIndex);
                } catch (Exception ignore) {
                }
            }
        }

        // Runs total times, one position per pass; total is the sum of the three source counts.
        // Ties go to videos, then loose files, then images: with heads video 10, file 10 and image
        // 12, the image is emitted first, then the video, because 10 >= 10 picks the video branch.
        while (currentIndex < total) {
            if (cancelled) return;
            currentIndex++;
            // The null check matters because with no cursor timeVideo stays 0 and could otherwise
            // win a tie against other heads at 0.
            if (videos != null && timeVideo >= timeInnerVideo && timeVideo >= timeImage) {
                emitVideo(videos, currentIndex, total);
                videos.moveToNext();

                timeVideo = 0L;
                if (!videos.isAfterLast()) {
                    try {
                        int columnIndex = videos.getColumnIndexOrThrow(MediaStore.Video.Media
                                .DATE_ADDED);
                        timeVideo = videos.getLong(columnIndex);
                    } catch (Exception ignore) {
                    }
                }
            } else if (timeInnerVideo >= timeVideo && timeInnerVideo >= timeImage) {
                // This branch can also be taken when the other heads are 0, so the list is checked
                // before use.
                if (innerVideos != null && !innerVideos.isEmpty()) {
                    emitFile(innerVideos.get(0), currentIndex, total);
                    innerVideos.remove(0);
                }

                timeInnerVideo = 0L;
                if (innerVideos != null && !innerVideos.isEmpty()) {
                    timeInnerVideo = innerVideos.get(0).lastModified() / 1000;
                }
            } else if (cursorImage != null) {
                emitImage(cursorImage, currentIndex, total);
                cursorImage.moveToNext();

                timeImage = 0L;
                if (!cursorImage.isAfterLast()) {
                    try {
                        int columnIndex = cursorImage.getColumnIndexOrThrow(MediaStore
                                .Images.Media.DATE_ADDED);
                        timeImage = cursorImage.getLong(columnIndex);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * Every rejected entry still posts its position with no item, so the position advances by one
     * for each merged entry.
     */
    private void emitImage(Cursor cursor, int position, int total) {
        String path = null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
        }

        // Rows whose DATA path cannot be read or no longer exists as a file are skipped.
        if (!FileUtils.isExistingFilePath(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        long size = 0L;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            size = cursor.getLong(columnIndex);
        } catch (Exception e) {
        }
        // Rows with a zero or unreadable SIZE are skipped; a negative size passes.
        if (size == 0) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        int id = CacheKeyUtil.negativeHashCode(path);
        if (isAlreadyAdded(id, path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }

        if (config.getImageFilter().isFiltered(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }

        // Each optional column is read in its own try, so a missing or unreadable column leaves
        // only that field at its default.
        Uri uri = null;
        long _id = 0L;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            _id = cursor.getLong(columnIndex);
            // The content URI comes from the row's _ID; if _ID cannot be read, uri stays null and
            // so does path_uri.
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
        } catch (Exception ignore) {
        }
        String name = "";
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            name = cursor.getString(columnIndex);
        } catch (Exception ignore) {
        }
        int width = 0;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            width = cursor.getInt(columnIndex);
        } catch (Exception ignore) {
        }
        int height = 0;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            height = cursor.getInt(columnIndex);
        } catch (Exception ignore) {
        }
        String latitude = null;
        String longitude = null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
            latitude = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
            longitude = cursor.getString(columnIndex);
        } catch (Exception ignore) {
        }

        // Built with false here and with true in emitFile and emitVideo.
        LocalData data = new LocalData(false);
        data._id = _id;
        data.id = id;
        data.name = name;
        // An image serves as its own thumbnail; the video emitters leave thumb null.
        data.thumb = path;
        data.path = path;
        data.size = size;
        data.width = width;
        data.height = height;
        data.path_uri = uri != null ? uri.toString() : null;
        data.latitude = latitude;
        data.longitude = longitude;
        postMessage(MSG_DATA, total, position, data);
    }

    /**
     * Loose files have no MediaStore row, so _id and duration are set to 0 and no content URI or
     * location is filled in.
     */
    private void emitFile(File file, int position, int total) {
        String path = file.getAbsolutePath();
        if (!FileUtils.isExistingFilePath(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }

        long size = file.length();
        if (size == 0) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        int id = CacheKeyUtil.negativeHashCode(path);
        if (isAlreadyAdded(id, path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        if (config.getVideoFilter().isFiltered(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }

        String name = file.getName();
        LocalData data = new LocalData(true);
        data.id = id;
        data.name = name;
        data.thumb = null;
        data.path = path;
        data.size = size;
        data._id = 0L;
        data.duration = 0;
        // from is set by which configured cache folder appears in the path; any other path leaves
        // it unset.
        if (path.contains(MediaPickConfig.CACHE_DIR_GIFMAKER)) {
            data.from = "ks";
        } else if (path.contains(MediaPickConfig.CACHE_DIR_LIVE)) {
            data.from = "hs";
        } else if (path.contains(MediaPickConfig.CACHE_DIR_AWEME)
                || path.contains(MediaPickConfig.CACHE_DIR_AWEME_V2)) {
            data.from = "dy";
        } else if (path.contains(MediaPickConfig.CACHE_DIR_TIEBA)) {
            data.from = "zy";
        }
        postMessage(MSG_DATA, total, position, data);
    }

    /**
     * Applies the same path, size, selection and filter checks as emitImage, using the video
     * filter, and also reads the duration column.
     */
    private void emitVideo(Cursor cursor, int position, int total) {
        String path = null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            path = cursor.getString(columnIndex);
        } catch (Exception ignore) {
        }
        if (!FileUtils.isExistingFilePath(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        long size = 0L;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            size = cursor.getLong(columnIndex);
        } catch (Exception ignore) {
        }
        if (size == 0) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        int id = CacheKeyUtil.negativeHashCode(path);
        if (isAlreadyAdded(id, path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }

        if (config.getVideoFilter().isFiltered(path)) {
            postMessage(MSG_DATA, total, position, null);
            return;
        }
        String name = "";
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            name = cursor.getString(columnIndex);
        } catch (Exception ignore) {
        }
        long duration = 0;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            duration = cursor.getLong(columnIndex);
        } catch (Exception ignore) {
        }
        Uri uri = null;
        long _id = 0L;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            _id = cursor.getLong(columnIndex);
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
        } catch (Exception ignore) {
        }
        String latitude = null;
        String longitude = null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE);
            latitude = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE);
            longitude = cursor.getString(columnIndex);
        } catch (Exception ignore) {
        }

        LocalData data = new LocalData(true);
        data.id = id;
        data.name = name;
        data.thumb = null;
        data.path = path;
        data._id = _id;
        data.size = size;
        data.duration = duration;
        data.from = null;
        data.path_uri = uri != null ? uri.toString() : null;
        data.latitude = latitude;
        data.longitude = longitude;
        postMessage(MSG_DATA, total, position, data);
    }

    /**
     * Removing queued messages also drops items already posted but not yet delivered, and nulling
     * the listener stops one that is being dispatched.
     */
    synchronized void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
    }

    /**
     * True once start() has launched the thread, not when the scan has finished.
     */
    boolean isStarted() {
        return started;
    }

    /**
     * Only a real change of state does anything. Held messages are flushed only when a finish was
     * parked, that is, when the scan ended in the background; going to foreground mid-scan just
     * lets the next data call send the grown batch.
     */
    synchronized void setForeground(boolean foreground) {
        if (this.foreground == foreground) return;
        this.foreground = foreground;
        if (finishMessage == null || handler == null) return;
        if (pendingMessage != null) {
            handler.sendMessage(pendingMessage);
            pendingMessage = null;
        }
        if (finishMessage != null) {
            handler.sendMessage(finishMessage);
            finishMessage = null;
        }
    }

    void setListener(ScanListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        // The scan runs at the lowest thread priority so it yields to the app's other threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

        postMessage(MSG_START, 0, 0, null);
        Cursor videoCursor = null;
        List<File> tmpLocalFiles = null;
        // The data type is a bit mask; each source is queried only when its bit is set, and the
        // folder walk runs only along with videos.
        if ((config.getDataType() & MediaPickConfig.TYPE_VIDEO) == MediaPickConfig.TYPE_VIDEO) {
            videoCursor = queryVideos();
            tmpLocalFiles = collectLocalFiles();
        }

        Cursor imageCursor = null;
        if ((config.getDataType() & MediaPickConfig.TYPE_IMAGE) == MediaPickConfig.TYPE_IMAGE) {
            imageCursor = queryImages();
        }

        // The total is counted before merging: it is posted to the listener ahead of any data and
        // bounds the loop in emitInOrder.
        int total = 0;
        if (videoCursor != null) total += videoCursor.getCount();
        if (tmpLocalFiles != null) total += tmpLocalFiles.size();
        if (imageCursor != null) total += imageCursor.getCount();

        postMessage(MSG_TOTAL, total, 0, null);

        emitInOrder(videoCursor, tmpLocalFiles, imageCursor, total);

        // A cancel during the merge returns early from emitInOrder and still reaches these closes.
        if (imageCursor != null) {
            imageCursor.close();
        }
        if (videoCursor != null) {
            videoCursor.close();
        }

        // The finish goes through postMessage, so in the foreground it flushes the remaining batch
        // first, and in the background it is parked.
        postMessage(MSG_FINISH, 0, 0, null);
    }

    @Override
    public synchronized void start() {
        // started is set only after super.start() returns; a second call throws
        // IllegalThreadStateException from Thread and leaves started as it was.
        super.start();
        started = true;
    }
}
