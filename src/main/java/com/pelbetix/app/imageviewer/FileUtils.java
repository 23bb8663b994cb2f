/*
 * Copies files, checks paths, names cached files after a digest of a URL, and publishes a local
 * image or video to the shared MediaStore. scanFile is the entry point for publishing. On Android
 * Q and later it starts a background thread running scanFileAndroidQ, which inserts a pending row,
 * streams the file's bytes into it and then clears the pending flag. On older releases it calls
 * insertMediaAndBroadcast on the caller's thread, which skips files already listed, inserts a row
 * that points at the file path and then broadcasts a media-scan intent for the new uri. Both paths
 * build their rows with buildImageValues or buildVideoValues, which fix the MIME type to JPEG or
 * MP4, and all resolver work goes through the application context from ApplicationHolder.
 */
package com.pelbetix.app.imageviewer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class FileUtils {
    private static final String TAG = "FileUtils";


    /**
     * Returns true only after every byte of src has been written to target, which FileOutputStream
     * creates or truncates. A null argument, a target with no parent, a missing src or any
     * IOException during open, read or write gives false, and the finally block closes whichever
     * streams were opened.
     */
    public static boolean copyFile(File src, File target) {
        if (src == null || target == null) {
            return false;
        }
        File parentFile = target.getParentFile();
        if (parentFile == null) {
            return false;
        }
        // mkdir creates just one directory level, and it runs before src is checked. If target
        // still cannot be opened, the IOException path returns false.
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        if (!src.exists()) {
            return false;
        }
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(target);
            // Only the count returned by read is written, so the last short chunk carries no stale
            // bytes from the 8 KiB buffer.
            byte[] buffer = new byte[1024 * 8];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean pathExists(String path) {
        // Null and empty paths give false before any File is built.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Publishing path for releases before Q. Returns true when the file is already listed, or when
     * a row was inserted and the scan broadcast was sent. Returns false when no uri is obtained or
     * the broadcast throws.
     */
    private static boolean insertMediaAndBroadcast(File mediaFile, boolean isVideo) {
        if (existsInMediaStore(mediaFile, isVideo)) {
            return true;
        }
        ContentResolver resolver = ApplicationHolder.getAppContext().getContentResolver();
        long now = System.currentTimeMillis();
        ContentValues values = isVideo ? buildVideoValues(mediaFile, now) : buildImageValues(mediaFile, now);
        Uri contentUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri resUri = null;
        try {
            resUri = resolver.insert(contentUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback applies only to images: insertImage reads the file at that path. A null
        // answer or an exception leaves resUri null and leads to the failure return below.
        if (!isVideo && resUri == null) {
            String resultUrl = null;
            try {
                resultUrl = MediaStore.Images.Media.insertImage(ApplicationHolder.getAppContext().getContentResolver(), mediaFile.getPath(), mediaFile.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultUrl == null) {

                Log.e(TAG, "insertMediaAndBroadcast insertImage: failed");
            } else {
                // insertImage answers with the content uri of the new row.
                resUri = Uri.parse(resultUrl);
            }
        }

        if (resUri == null) {
            Log.e(TAG, "insertMediaAndBroadcast failed! isVideo = " + isVideo);
            return false;
        }

        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan intent carries the new content uri together with read and write grant
            // flags, and its MIME type matches the one the value builders stored.
            scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            scanIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            scanIntent.setDataAndType(resUri, isVideo ? "video/mp4" : "image/jpeg");
            ApplicationHolder.getAppContext().sendBroadcast(scanIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any row whose DATA column matches the file path under SQL LIKE counts as present. A null
     * cursor or a query exception reads as absent, so the caller goes on to insert.
     */
    private static boolean existsInMediaStore(File mediaFile, boolean isVideo) {
        if (isVideo) {
            try {
                Cursor cursor = ApplicationHolder.getAppContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA},
                        MediaStore.Video.Media.DATA + " LIKE ?",
                        new String[]{mediaFile.getPath()},
                        MediaStore.Video.Media.DATE_ADDED + " DESC");

                if (cursor != null) {
                    // The cursor is closed on both branches before returning.
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Cursor cursor = ApplicationHolder.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.DATA + " LIKE ?",
                        new String[]{mediaFile.getPath()},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");


                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * On Q and later IS_PENDING 1 keeps the row hidden until scanFileAndroidQ clears it after the
     * copy. Older releases omit the flag.
     */
    private static ContentValues buildImageValues(File imageFile, long now) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now); //单位ms
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now); //单位ms
        values.put(MediaStore.Images.Media.DATE_ADDED, now); //单位ms
        // Orientation is stored as 0 whatever the file holds. DATA and SIZE take the path and the
        // length the file has at the moment the values are built.
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, imageFile.getPath());
        values.put(MediaStore.Images.Media.SIZE, imageFile.length());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        return values;
    }

    /**
     * Builds the same columns as buildImageValues but with the video MIME type and no orientation.
     */
    private static ContentValues buildVideoValues(File videoFile, long now) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, now); //单位ms
        values.put(MediaStore.Video.Media.DATE_MODIFIED, now); //单位ms
        values.put(MediaStore.Video.Media.DATE_ADDED, now); //单位ms
        values.put(MediaStore.Video.Media.DATA, videoFile.getPath());
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        return values;
    }


    /**
     * A null or missing file does nothing. On Q and later the call returns at once while a new
     * thread does the copy. Earlier releases run synchronously and drop the boolean result, so the
     * caller learns nothing about success either way.
     */
    public static void scanFile(final File file, final boolean isVideo) {
        if (file != null && file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scanFileAndroidQ(file, isVideo);
                    }
                }).start();
            } else {
                insertMediaAndBroadcast(file, isVideo);
            }
        }
    }

    public static Uri toUri(File file) {
        try {
            // Any exception from Uri.fromFile yields null.
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    public static String generateFileName(String url, boolean withExtension) {
        // A null url gives "". An empty url is still hashed.
        if (null == url) {
            return "";
        }
        // getBytes uses the platform default charset, so the name depends on that charset for
        // non-ASCII URLs.
        byte[] bytes = url.getBytes();
        byte[] md5Bytes = Md5Utils.digestBytes(bytes);
        // BigInteger reads the digest as signed two's complement, and abs() makes it non-negative
        // before base-36 text. Example: a leading byte of 0xFF with the rest zero would read as
        // negative, and abs turns it positive. Leading zero bytes shorten the name, so its length
        // varies.
        BigInteger bi = new BigInteger(md5Bytes);

        String name = bi.abs().toString(36);

        if (!withExtension) {
            return name;
        }
        // The extension is everything from the last '.'. It is dropped when longer than 8 chars or
        // when it holds a '/', and any ".png" becomes ".jpg". Example: "a.png" gives name + ".jpg", while "a.jpeg?x=1"
        // (9 chars from the dot) gives the bare name.
        int index = url.lastIndexOf(".");
        String extension = "";
        // A url with no '.' keeps an empty extension and returns the bare name.
        if (index != -1) {
            extension = url.substring(index);
        }
        if (extension.length() > 8 || extension.contains("/")) {
            extension = "";
        }
        return name + (extension.contains(".png") ? ".jpg" : extension);
    }


    /**
     * Inserts a pending row, streams the file into it, then clears IS_PENDING. An IOException
     * during the copy is logged and the row deleted.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void scanFileAndroidQ(File mediaFile, boolean isVideo) {
        // The outer catch swallows failures from insert and update after printing the stack trace,
        // so callers on the background thread see no error.
        try {
            ContentResolver resolver = ApplicationHolder.getAppContext().getContentResolver();
            ContentValues values;
            long now = System.currentTimeMillis();
            if (isVideo) {
                values = buildVideoValues(mediaFile, now);
            } else {
                values = buildImageValues(mediaFile, now);
            }
            Uri insertUri = resolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means no row exists, so there is nothing to delete.
            if (insertUri == null) {
                Log.e(TAG, "scanFileAndroidQ failed! uri = null isVideo = " + isVideo);
                return;
            }
            long t = System.currentTimeMillis();
            try {
                // Opens a write descriptor on the new row and a buffered read of the source file.
                // Both are closed when the try-with-resources block ends.
                try (ParcelFileDescriptor outputPfd = resolver.openFileDescriptor(insertUri, "w", null);
                     BufferedInputStream bis = new BufferedInputStream(new FileInputStream(mediaFile))
                ) {
                    final ParcelFileDescriptor.AutoCloseOutputStream os =
                            new ParcelFileDescriptor.AutoCloseOutputStream(outputPfd);

                    final BufferedOutputStream bos = new BufferedOutputStream(os);
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    // read returns -1 at end of file. Each chunk is flushed through to the
                    // descriptor straight away.
                    while ((len = bis.read(buffer)) >= 0) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }

                    bis.close();
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written row is removed instead of being published.
                resolver.delete(insertUri, null, null);
                return;
            }

            // The same ContentValues is reused for the update, emptied first so that only the
            // pending flag changes. The Images column constant also serves videos because both
            // collections share the IS_PENDING column.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(insertUri, values, null, null);

            // The logged time covers the copy and the update, not the insert.
            Log.i(TAG, "scanFileAndroidQ duration : " + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
