/*
 * Supplies a device id in the handler chain but never stores one, since writeId does nothing.
 * readId prefers the system Android ID when CommonUtils accepts it. Otherwise it falls back to the
 * id passed to the constructor, then to an id read from a file, and finally to a new random UUID
 * that it writes to that file so later reads return it.
 */
package com.melnodex.msg.id;

import android.text.TextUtils;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.RandomUtils;
import com.melnodex.msg.utils.StringUtils;
import com.melnodex.msg.utils.io.PathUtils;
import com.melnodex.msg.utils.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class AndroidIdHandler extends DeviceIdHandler {
    private static final String EMPTY = "";
    private String deviceId;

    public AndroidIdHandler(String deviceId){
        this.deviceId = deviceId;
    }

    @Override
    String readId() {
        String id = EMPTY;

        String androidId = EMPTY;
        // Any exception leaves androidId empty, which sends control to the fallback below.
        try {
            androidId = android.provider.Settings.System.getString(MsgSdk.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        // androidid可用时直接使用
        if (CommonUtils.isValidId(androidId)) {
            id = androidId;
        }

        if (TextUtils.isEmpty(id)) {
            try {
                // Failures inside the fallback are swallowed, so the result may be empty, and
                // DeviceIdHandler then asks the next handler.
                id = generateOrLoadId();
            } catch (Exception ex) {
            }
        }

        return id;
    }

    @Override
    void writeId(String id) {

    }

    /**
     * 尝试从文件获取，获取失败则生成新的返回，且保存到文件中
     */
    private String generateOrLoadId() {
        String generatedId = EMPTY;

        String deviceId = this.deviceId;
        // 首先使用外部提供的设备id
        if (!StringUtils.isEmpty(deviceId)) {
            if (CommonUtils.isValidId(deviceId)) {
                return deviceId;
            }
        }

        // 尝试从文件中读取已保存的ID
        File idFile = new File(PathUtils.join(RandomUtils.getDirPath(1), EMPTY));

        String storeId = readFile(idFile);
        if (!TextUtils.isEmpty(storeId)) {
            if (CommonUtils.isValidId(storeId)) {
                return storeId;
            }
        }

        // 如果从文件获取失败，则生成uuid，且需要保存到文件中
        generatedId += UUID.randomUUID().toString();
        // The write result is ignored, so the UUID is returned even if it was not saved, and a
        // later start may generate a different one.
        writeFile(idFile, generatedId);

        return generatedId;
    }

    private static boolean writeFile(File file, String text) {
        boolean success = false;

        if (file == null) {
            return success;
        }

        if (!file.exists()) {
            try {
                // A failed creation is ignored; opening the FileOutputStream below then either
                // creates the file or throws.
                file.createNewFile();
            } catch (IOException ex) {
            }
        }

        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(text);

            success = true;
        } catch (IOException ex) {
            AppLog.logCaughtException(ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }

        return success;
    }

    private static String readFile(File file) {
        String content = EMPTY;

        if (file == null || !file.exists()) {
            return content;
        }

        FileInputStream in = null;
        byte[] data = new byte[1024];
        StringBuilder sb = new StringBuilder();
        int length = 0;
        try {
            in = new FileInputStream(file);
            while ((length = in.read(data)) > 0) {
                // Reads in 1024-byte chunks and decodes each chunk separately with the platform
                // default charset.
                sb.append(new String(data, 0, length));
            }
            content = sb.toString();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return content;
    }
}
