/*
 * Lazily creates one shared instance that forwards saving, removing and reading of cached strings
 * to a single FileCache; save, remove and read hold the instance lock while loadExpiry does not.
 */
package cache;

public class CacheManager {
		private static CacheManager instance;
		private FileCache fileCache = new FileCache();

		 private CacheManager() {

		}

		public static CacheManager getInstance() {
			if (null == instance) {
					instance = new CacheManager();
			}
			return instance;
		}


		/**
		 * granularity and time go to FileCache, which turns them into an expiry record kept by the
		 * key's hash.
		 */
		public synchronized void save(String oid, int granularity, int time, String key, String data) {
			fileCache.put(oid, granularity, time, key, data);
		}

		public synchronized void remove(String oid, String key) {
			fileCache.removeEntry(oid, key);
		}

		/** 重新加载过期时间记录 */
		public void loadExpiry() {
			fileCache.loadExpiry();
		}


		public synchronized String read(String oid, String key) {
				return fileCache.getString(oid, key);
		}


}
