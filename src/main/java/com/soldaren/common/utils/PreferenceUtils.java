/*
 * Wraps one app-private SharedPreferences file held in a static field. init must run before any
 * other method, since all of them dereference that field. Getters return the supplied default when
 * a key is absent, and each write commits synchronously and returns commit's success flag.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences 工具类, 写入均采用commit机制, 直接写入文件, 不容易丢失数据.
 * commit的并发效率很低，使用时需考虑落地时机，减少write，提高read。
 */

public class PreferenceUtils {
	/**
	 * Set by init, and a later init redirects every following call to the new file.
	 */
	private static SharedPreferences prefs;

	private PreferenceUtils() {

	}

	// 移除key, 会立即更新到文件中, 执行耗时
	public static boolean remove(String key) {
		// Each remove or put call opens its own editor and commits synchronously, so writing
		// several keys costs one file write per key.
		return prefs.edit().remove(key).commit();
	}

	public static void init(Context context, String prefFile) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static String getString(String key, String defValue) {
		// SharedPreferences getters throw ClassCastException when the key holds a value of a
		// different type.
		return prefs.getString(key, defValue);
	}

	public static boolean putBoolean(String key, boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}

	public static boolean putFloat(String key, float value) {
		return prefs.edit().putFloat(key, value).commit();
	}

	public static boolean putInt(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	public static boolean putLong(String key, long value) {
		return prefs.edit().putLong(key, value).commit();
	}

	public static boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

}
