/*
 * Resolves app-private storage directories and builds random names. A static block runs at class
 * load, takes the files directory of MsgSdk's application as the root and derives the data path
 * from it. getDirPath maps a type constant to the data path or a path beneath it, ends it with a
 * separator and creates the directory if needed.
 */
package com.melnodex.msg.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.utils.io.PathUtils;

import java.io.File;

public class RandomUtils {

    /**
     * 数据根目录
     */
    private static String rootPath = "";

    /*
     * 数据路径.
     */
    private static String dataPath = "";

    private static String storageMode = "null";

    static {
        // Class loading needs the application to be set already; a null context throws here and
        // the class fails to initialise.
        Context ctx = MsgSdk.getApplication();

        File rootFilePath = null;
        rootFilePath = ctx.getFilesDir();
        storageMode = "inner";

        if (rootFilePath != null) {
            rootPath = rootFilePath.getAbsolutePath();
            dataPath = PathUtils.join(rootPath, "");
        }
    }

    /**
     * 是否已经初始化
     */
    public static boolean isInitialized() {
        return rootPath != null;
    }

    /**
     * 数据目录
     */
    public static final int DIR_DATA = 1;

    /**
     * 磁盘缓存目录
     */
    public static final int DIR_CACHE = 10;

    public static final int DIR_TEMP = 11;

    /**
     * 返回对应目录路径，目录不存在时创建
     *
     * @param type DIR_DATA、DIR_CACHE 或 DIR_TEMP
     * @return 以分隔符结尾的路径，未知类型返回空串
     */
    public static String getDirPath(int type) {
        String path = "";

        // An unknown type leaves path empty.
        switch (type) {
            case DIR_DATA:
                path = dataPath;
                break;

            case DIR_CACHE:
                path = PathUtils.join(dataPath, "");
                break;

            case DIR_TEMP:
                path = PathUtils.join(dataPath, "");
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(path)) {
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
        }

        final File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is ignored, so the returned path may not exist if creation
            // failed.
            file.mkdirs();
        }

        return path;
    }

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A random name of the given length, of lowercase letters and digits.
     */
    public static String randomString(int length) {
        java.util.Random random = new java.util.Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 36 symbols, so 8 characters give 36^8, about
            // 2.8 trillion possible names; a negative length throws from the StringBuilder
            // constructor.
            builder.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }
}
