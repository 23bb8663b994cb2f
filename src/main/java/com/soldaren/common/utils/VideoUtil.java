/*
 * Static helpers that read size, aspect ratio, duration and frames from local video files through
 * the Android media APIs, and find or build thumbnail files. saveThumbnail builds on
 * getVideoThumbnailScaled, which, like getVideoThumbnail, delegates to getVideoFrame. getVideoInfo
 * and getVideoSize each try MediaMetadataRetriever and MediaPlayer in a fixed order, falling back
 * to the second when the first fails or yields non-positive values. Each decoder object is created
 * per call and released in a finally block, and decoder failures are caught and reported as null
 * or zero results.
 */
package com.soldaren.common.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Has only static methods; the private constructor prevents instances.
 */
public class VideoUtil {
    private static final String TAG = "VideoUtil";
    /**
     * Filled by getVideoInfo. Duration is in milliseconds, as both decoders report it, and any
     * field stays 0 when no source supplies it.
     */
    public static class VideoInfo {
        public int width;
        public int height;
        public long duration;
    }

    private VideoUtil(){}

    /**
     * Returns the thumbnail path for the video at path, decoding and writing writeDir/fileName
     * only when that file is not already there. An existing file is reused as is, whatever video
     * it came from. Returns null when the source is not a readable file, no frame can be decoded,
     * or the save reports failure.
     */
    public static String saveThumbnail(String path, String writeDir, String fileName) {
        File file = new File(path);
        if (!file.isFile() || !file.exists() || !file.canRead()) {
            return null;
        }

        // 创建文件夹（如果不存在）
        File dir = new File(writeDir);
        // mkdirs also creates missing parent directories, so a nested writeDir works on first use.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File thumbnail = new File(writeDir, fileName);
        // This acts as a cache: a second call with the same writeDir and fileName skips decoding
        // entirely.
        if (thumbnail.isFile() && thumbnail.exists()) {
            return thumbnail.getPath();
        }

        // Caps the longer side of the saved image at 640 pixels, so a 1920x1080 frame is saved as
        // 640x360 (see getVideoFrame).
        int maxSize = 640;
        Bitmap bitmap = getVideoThumbnailScaled(path, maxSize);
        if (null == bitmap) {
            return null;
        } else {
            boolean result = FileUtils.saveBitmap(bitmap, writeDir, fileName, 70);
            // The bitmap is only needed for the save, so its pixel memory is freed at once rather
            // than left for garbage collection.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return result ? thumbnail.getPath() : null;
        }
    }

    /**
     * Returns height divided by width: a 1920x1080 video gives 1080/1920 = 0.5625, and a portrait
     * 1080x1920 one gives about 1.78. Returns 0 for an empty path or an unreadable source. A width
     * of 0 gives Infinity or NaN, because float division does not throw.
     */
    public static float getVideoRatio(String videoPath) {
        //如果路径为空，直接返回空
        if (TextUtils.isEmpty(videoPath)) {
            return 0;
        }
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            // A missing or unreadable file throws here; the catch below turns that into a result
            // of 0.
            mmr.setDataSource(videoPath);
            String strH = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String strW = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing key makes extractMetadata return null, and Float.parseFloat(null) throws,
            // so absent metadata also ends in 0.
            float h = Float.parseFloat(strH);
            float w = Float.parseFloat(strW);
            // 高宽比
            return h / w;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // mmr is still null only if the constructor itself threw.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Never returns null. The fields hold what the last successful source reported, and 0 where no
     * source supplied a value.
     */
    public static VideoInfo getVideoInfo(String filePath) {
        // 尝试MediaMetadataRetriever
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        VideoInfo info = new VideoInfo();
        try {
            // The first attempt opens a Uri built by FileUriUtils, using the application context.
            retriever.setDataSource(ApplicationHolder.getAppContext(), FileUriUtils.getUri(new File(filePath)));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            if (duration != null) {
                info.duration = ParseUtils.toLong(duration, 0);
            }
            if (width != null) {
                info.width = ParseUtils.toInt(width, 0);
            }
            if (height != null) {
                info.height = ParseUtils.toInt(height, 0);
            }
            // Only a complete result, with all three values positive, returns here. A partial one,
            // such as a duration with no width, falls through to MediaPlayer, which overwrites all
            // three fields once prepare succeeds. If prepare throws, the partial retriever values
            // are returned.
            if (info.duration > 0 && info.width > 0 && info.height > 0) {
                return info;
            }
        } catch (Exception e) {
            Log.e(TAG, "duration_Retriever_err: " + filePath);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 尝试MediaPlayer
        MediaPlayer player = new MediaPlayer();
        try {
            // The second attempt opens the raw path rather than a Uri. prepare() is synchronous
            // and blocks the calling thread while the file is parsed.
            player.setDataSource(filePath);
            player.prepare();
            // For a file with no video track, getVideoWidth and getVideoHeight return 0, so width
            // and height stay 0.
            info.duration = player.getDuration();
            info.width = player.getVideoWidth();
            info.height = player.getVideoHeight();

        } catch (Exception e) {
            Log.e(TAG, "duration_player_err: " + filePath);
        } finally {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Returns {width, height} in pixels, or null when neither source yields positive values. The
     * order is the reverse of getVideoInfo: MediaPlayer first, then the pixel size of a decoded
     * frame.
     */
    public static int[] getVideoSize(String path, String uriStr) {
        // 尝试MediaPlayer
        MediaPlayer player = new MediaPlayer();
        try {
            // From Android 10 (Q) on, a non-empty uriStr is opened as a content Uri instead of the
            // path. Below Q, or when uriStr is empty, the path is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || TextUtils.isEmpty(uriStr)){
                player.setDataSource(path);
            } else {
                player.setDataSource(ApplicationHolder.getAppContext(), Uri.parse(uriStr));
            }
            player.prepare();
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();
            if (width > 0 && height > 0) {
                return new int[]{width, height};
            }
        } catch (Exception e) {
            Log.e(TAG, "duration_player_err: " + path);
        } finally {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 尝试MediaMetadataRetriever
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || TextUtils.isEmpty(uriStr)){
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(ApplicationHolder.getAppContext(), Uri.parse(uriStr));
            }
            // Time 1 is in microseconds, so this asks for a frame from the very start. The frame's
            // pixel size is taken as the video size.
            Bitmap bitmap = retriever.getFrameAtTime(1);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Recycling here is fine because width and height have already been copied into
                // locals.
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A negative time lets MediaMetadataRetriever.getFrameAtTime return any frame it considers
     * representative, and 640 caps the longer side.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return getVideoFrame(path, -1, 640);
    }

    public static Bitmap getVideoThumbnailScaled(String path, int maxSize) {
        return getVideoFrame(path, -1, maxSize);
    }

    /**
     * Returns the frame at time microseconds, scaled down so its longer side is at most maxSize
     * while keeping the aspect ratio. Smaller frames are returned at their own size and are never
     * enlarged. Returns null for an empty or missing path, or when no frame could be decoded.
     */
    public static Bitmap getVideoFrame(String path, long time, int maxSize) {
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.exists()) return null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {
            retriever.setDataSource(path);
            // time表示时间单位为microsecond（微秒）
            bitmap = retriever.getFrameAtTime(time);
        } catch (RuntimeException ignored) {

        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // For example, a 1920x1080 frame with maxSize 640 gives scale 640/1920 ≈ 0.333, w = 640
        // and h = round(360.0) = 360. A 1280x720 frame with maxSize 1280 is returned unchanged.
        if (max > maxSize) {
            float scale = 1f * maxSize / max;
            Log.d(TAG, "getVideoThumbnail: scale = " + scale);
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap can return the same object when the size does not change;
            // recycling it in that case would free the very bitmap being returned.
            if (bitmap != scaledBitmap) {
                if (!bitmap.isRecycled()) bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Looks up a thumbnail the media store already holds for the video row with this id. Returns
     * its path only if the stored path is non-empty and names a readable file; any other outcome,
     * including a query error, gives null.
     */
    public static String getThumbnailPath(long videoId) {
        try {
            // try-with-resources closes the cursor on every return path and skips the close when
            // the query returned null; the null check below handles that case.
            try (Cursor cursor = ApplicationHolder.getAppContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA}, "video_id=" + videoId, null, null)) {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // When the store holds several thumbnails for one video, only the first
                        // matching row is used.
                        cursor.moveToFirst();
                        // getColumnIndexOrThrow throws if the column is absent, and the outer
                        // catch turns that into null.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                        if (path == null || path.length() == 0) {
                            return null;
                        }
                        File file = new File(path);
                        if (!file.isFile() || !file.exists()) {
                            return null;
                        }
                        if (!file.canRead()) {
                            return null;
                        }
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryVideoThumbnails: " + e.getMessage());
        }
        return null;
    }
}
