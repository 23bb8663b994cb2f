/*
 * Yields a per-device identifier string and keeps it in a static field after the first lookup.
 * getDeviceId returns that value or calls resolveDeviceId, which tries the system android_id
 * setting, then an id stored in a file under the app's external or internal files directory,
 * writing a random UUID there when none could be read, and finally a fixed placeholder.
 */
package com.soldaren.common;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class DeviceIdProvider {

    private static final String DEVICE_ID_FILE_NAME = "melnodex.id";
    /**
     * Process-wide cache; once it holds a non-empty value, getDeviceId returns it without touching
     * settings or files.
     */
    private static String deviceId;

    /**
     * Each step runs only if the steps before it left the value null or empty, so the first
     * non-empty source wins.
     */
    private static String resolveDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readAndroidId(context.getApplicationContext());
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = loadOrCreateDeviceId(context.getApplicationContext());
        }
        // Reached when neither the setting nor the file gives a usable value, for example when an
        // existing id file is empty and is read as an empty string.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "invalid_android_id";
        }
        return deviceId;
    }

    /**
     *  读设备的真实 "android_id"
     *  理论上所有设备都应该能够获取，
     *  但是有的设备可能获取失败，
     *  其值为 null
     */
    private static synchronized String readAndroidId(Context context) {
        // Any exception from the content resolver is printed and turned into a null result, which
        // sends resolveDeviceId on to the file.
        try {
            return Settings.System.getString(context
                            .getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getDeviceDirectory(Context context) {
        String rootPath;

        if (isExternalStorageMounted()) {
            File dir = context.getExternalFilesDir("");
            if (dir != null) {
                rootPath = dir.getPath();
            } else {
                rootPath = context.getFilesDir().getPath();
            }
        } else {
            rootPath = context.getFilesDir().getPath();
        }

        // The path ends with a slash so the file name can be appended directly, e.g.
        // "<filesDir>/device/" plus "melnodex.id".
        return rootPath + File.separator + "device/";
    }

    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return resolveDeviceId(context);
    }

    private static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            return state != null && state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String loadOrCreateDeviceId(Context context) {
        String rootPath = getDeviceDirectory(context);
        File rootDir = new File(rootPath);

        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File deviceFile = new File(rootPath + DEVICE_ID_FILE_NAME);
        // A missing file is created empty and id stays null, so a fresh UUID is written below; an
        // existing file is read whole in 1024-byte chunks.
        boolean isNew = !deviceFile.exists();
        String id = null;
        if (isNew) {
            try {
                deviceFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            FileInputStream is = null;
            byte[] buf = new byte[1024];
            int len;
            StringBuilder content = new StringBuilder();
            try {
                is = new FileInputStream(deviceFile);
                while ((len = is.read(buf)) > 0) {
                    content.append(new String(buf, 0, len));
                }
                // The content is used as it is, without trimming, and an empty file gives an empty
                // string rather than null.
                id = content.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null here means a new file or a read that threw; a random UUID then replaces the file's
        // content.
        if (id == null) {
            id = UUID.randomUUID().toString();
            writeDeviceId(deviceFile, id);
        }
        return id;
    }

    /**
     * 写入设备id文件<br>
     *
     * @param file 设备id文件
     * @param id   设备id
     */
    private static boolean writeDeviceId(File file, String id) {
        OutputStreamWriter writer = null;
        boolean success = false;
        try {
            // FileOutputStream truncates the file, so the id overwrites anything stored before;
            // the result only reports whether the write succeeded.
            writer = new OutputStreamWriter(
                    new FileOutputStream(file));
            writer.write(id);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
