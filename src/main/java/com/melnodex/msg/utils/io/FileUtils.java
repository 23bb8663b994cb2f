package com.melnodex.msg.utils.io;

import java.io.File;

/**
 * Path helpers of the SDK's file cache.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** Makes sure the folder that is to hold path exists. */
	public static void prepare(String path) {
		String parent = getParentPath(path);
		if (!parent.isEmpty()) {
			makeDirs(parent);
		}
	}

	/** The entries of dir whose names end with one of exts; empty when dir can't be listed. */
	public static File[] listFiles(String dir, String[] exts) {
		File[] files = new File(dir).listFiles((folder, name) -> {
			for (String ext : exts) {
				if (name.endsWith(ext)) {
					return true;
				}
			}
			return false;
		});
		return files == null ? new File[0] : files;
	}

	public static String getParentPath(String path) {
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
