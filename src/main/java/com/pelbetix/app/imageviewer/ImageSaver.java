package com.pelbetix.app.imageviewer;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves a downloaded picture (or video) into the gallery: a copy in the public Pictures (or Movies)
 * folder, made known to MediaStore.
 */
public class ImageSaver {
    private static final String ALBUM = "Pelbetix";

    /**
     * name may be null: then it is derived from the path. The result holds "isSuccess" (Boolean)
     * and, on success, "filePath".
     */
    public Map<String, Object> save(String path, String name, boolean isVideo) {
        Map<String, Object> result = new HashMap<>();
        String fileName = TextUtils.isEmpty(name) ? FileUtils.generateFileName(path, false) + (isVideo ? ".mp4" : ".jpg") : name;
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), ALBUM);
        folder.mkdirs();
        File target = new File(folder, fileName);
        boolean saved = FileUtils.copyFile(new File(path), target);
        if (saved) {
            FileUtils.scanFile(target, isVideo);
            result.put("filePath", target.getPath());
        }
        result.put("isSuccess", saved);
        return result;
    }
}
