/*
 * Keeps string values as files named by the key's hash under a per-oid directory, and tracks an
 * expiry time per key hash in memory. write stores the bytes, records the expiry and then rewrites
 * the expiry file (oid and name both "expireTime") through write itself, while loadExpiry reads
 * that file back into memory. readBytes checks the in-memory expiry before touching disk.
 * Overwriting and removal both go through deleteRecursive, which renames a file out of the way
 * instead of deleting it.
 */
package cache;

import android.util.SparseArray;

import com.melnodex.msg.utils.ExpireTime;
import com.melnodex.msg.utils.RandomUtils;
import com.melnodex.msg.utils.StringUtils;
import com.melnodex.msg.utils.io.FileUtils;
import com.melnodex.msg.utils.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileCache {
	/**
	 * Root shared by all instances, resolved once at class load; every cache path starts with it.
	 */
	private static String cacheDir = RandomUtils.getDirPath(11) + File.separator;
	private static String FILE_EXT = ".dat";
	private static String DELAY_EXT = ".delay";
	private static String[] fileExts = { FILE_EXT };
	private static String expireKeyName = "expireTime";
	private static String expireFileName = "expireTime";

	/**
	 * Keyed by key.hashCode() alone, so the same key under two oids shares one expiry record.
	 */
	private SparseArray<ExpireTime> entries = new SparseArray<ExpireTime>();
	private Random random = new Random(System.currentTimeMillis());

	/** 构建缓存文件的全路径 */
	private String buildPath(String oid, String key) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(oid)) {
			return "";
		}
		// For oid "u1" and key "a" this yields cacheDir + "u1" + separator + "97", since
		// "a".hashCode() is 97.
		StringBuilder sb = new StringBuilder(cacheDir);
		sb.append(oid);
		sb.append(File.separator);
		sb.append(key.hashCode());

		return sb.toString();
	}

	private File findFile(String oid, String key) {
		File f = null;
		String path = buildPath(oid, key);
		f = new File(path);
		return f.exists() ? f : null;
	}

	/** 递归删除，以文件 */
	private void deleteRecursive(String path) {
		FileUtils.prepare(path);
		/** 删除覆盖的文件 */
		File f = new File(path);
		if (!f.exists()) {
			return;
		}

		// A directory is emptied by recursing into each file FileUtils.listFiles returns for the
		// .dat extension.
		if (f.isDirectory()) {
			File[] files = FileUtils.listFiles(path, fileExts);
			for (File file : files) {
				deleteRecursive(file.getPath());
			}
		} else {
			/** 重命名为同目录下一个未被占用的随机 .delay 文件 */
			String dirPath = FileUtils.getParentPath(path) + File.separator;
			String newPath = random.nextInt() + DELAY_EXT;
			// A taken name gets another random number prefixed, so "12.delay" can become
			// "-7712.delay"; the renamed file keeps its bytes but no longer matches any cache
			// path.
			while (FileUtils.exists(dirPath + newPath)) {
				newPath = random.nextInt() + newPath;
			}
			f.renameTo(new File(dirPath + newPath));
		}
	}

	/** 缓存字符串 */
	public void put(String oid, int granularity, int time, String key, String value) {
		/** 有OOM，不抛到上一层处理 */
		try {
			// getBytes uses the platform default charset, the same one getString decodes with; an
			// OutOfMemoryError is swallowed here, so the caller gets no signal.
			write(oid, granularity, time, key, value.getBytes());
		} catch (OutOfMemoryError oom) {
		}
	}

	/** 写文件 */
	public void write(String oid, int granularity, int time, String key, byte[] data) {
		FileUtils.makeDirs(cacheDir + oid);
		File f = findFile(oid, key);
		if (f != null && FileUtils.exists(f.getPath())) {
			/** 删除已存在的文件 */
			deleteRecursive(f.getPath());
		}

		String path = buildPath(oid, key);

		File newFile = new File(path);
		try {
			newFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			// The expiry is recorded only after the bytes are written, so a failed write leaves
			// any earlier record in place.
			entries.put(key.hashCode(), new ExpireTime().plus(granularity, time));
			// The expiry file is itself written through this method, so skipping saveExpiry for
			// its oid stops write and saveExpiry from calling each other without end.
			if (!expireKeyName.equals(oid)) {
				saveExpiry();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is renamed away so a later read cannot return it.
			deleteRecursive(path);
		}
	}

	/** 移出缓存文件 */
	public void removeEntry(String oid, String key) {
		File f = findFile(oid, key);
		if (f == null) {
			return;
		}
		if (FileUtils.exists(f.getPath())) {
			deleteRecursive(f.getPath());
		}
	}

	/** Writes the expiry records in the form loadExpiry reads back. */
	private void saveExpiry() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < entries.size(); i++) {
			// Each record is one line: hash, '*', formatted time, CRLF, for example "97*" followed
			// by the time text; every save rewrites the whole set.
			sb.append(entries.keyAt(i)).append('*').append(entries.valueAt(i).formatDateTime()).append("\r\n");
		}
		// The expiry file gets a one-unit YEAR expiry of its own, which also puts its name's hash
		// into entries.
		write(expireKeyName, ExpireTime.YEAR, 1, expireFileName, sb.toString().getBytes());
	}

	public void loadExpiry() {
		byte[] data = readBytes(expireKeyName, expireFileName);
		if (data == null || data.length == 0)
			return;
		String str = new String(data);
		String[] lines = str.split("\r\n");
		if (lines != null) {
			for (String line : lines) {
				try {
					// A line without '*' splits into one part and is skipped; any exception while
					// parsing drops only that line.
					String[] entry = line.split("\\*");
					if (entry.length > 1) {
						int hashCode = Integer.parseInt(entry[0]);
						// Loaded records replace in-memory ones with the same hash and leave the
						// others untouched.
						entries.put(hashCode, new ExpireTime(entry[1]));
					}
				} catch (Exception e) {
					// 跳过无法解析的记录
				}
			}
		}
	}

	public String getString(String oid, String key) {
		byte[] buf = null;
		if ((buf = readBytes(oid, key)) == null) {
			return null;
		}
		try {
			return new String(buf);
		} catch (OutOfMemoryError e) {
		}
		return null;

	}

	public byte[] readBytes(String oid, String key) {
		byte[] bytes = null;
		// An entry past its expiry time is removed instead of read.
		ExpireTime expireTime = StringUtils.isEmpty(key) ? null : entries.get(key.hashCode());
		if (expireTime != null && expireTime.compareWithNow() == ExpireTime.RESULT_AFTER) {
			// Removal renames the file but keeps the record, so later reads of this key land here
			// again until a new write replaces it.
			removeEntry(oid, key);
			return null;
		}
		File f = findFile(oid, key);

		if (f == null) {
			return bytes;
		}

		if (FileUtils.exists(f.getPath())) {
			AppLog.logDebug("TAG", "\u7f13\u5b58\u7684\u6587\u4ef6\u540d\u662f\uff1a" + f.getAbsolutePath());
			try {
				FileInputStream fis = new FileInputStream(f.getPath());
				try {
					// The buffer is sized from available() and filled by a single read call.
					bytes = new byte[fis.available()];
					fis.read(bytes);
				} finally {
					fis.close();
				}
				return bytes;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
