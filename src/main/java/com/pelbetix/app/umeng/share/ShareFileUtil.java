/*
 * Checks whether a path or File names an existing, readable regular file.
 */
package com.pelbetix.app.umeng.share;

import java.io.File;

public class ShareFileUtil {
  public static boolean isReadableFile(File file) {
    if (file == null) {
      return false;
    }
    return file.isFile() && file.exists() && file.canRead();
  }

  public static boolean isReadableFilePath(String filePath) {
    // Null, empty or whitespace-only paths fail before any file-system access.
    if (filePath == null || filePath.trim().length() == 0) {
      return false;
    }
    return isReadableFile(new File(filePath));
  }
}
