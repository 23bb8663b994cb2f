package com.melnodex.msg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.utils.log.AppLog;

/**
 * App Preferences access utility.
 */
public class PrefsUtil {
    /*
     * The filename of App SharedPreferences file. Outside the main process the
     * process name is appended to it.
     */
    private static final String PREFS_SUFFIX = "_preferences";

    private static Context appContext = MsgSdk.getApplication();

    /**
     * Remove preferences with the specified key.
     */
    public static boolean remove(final String key) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Get a preferences Editor instance for SharedPreferences access.
     */
    public static SharedPreferences.Editor edit() {
        return PrefsUtil.getPrefs().edit();
    }

    /**
     * Get App preferences instance.
     */
    private static SharedPreferences getPrefs() {
        String prefsName = PrefsUtil.PREFS_SUFFIX;
        if (!CommonUtils.isMainProcess()) {
            prefsName += ProcessUtils.getProcessName(MsgSdk.getApplication());
        }
        return appContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Load a boolean value with the specified key.
     */
    public static boolean getBoolean(final String key, final boolean defaultVal) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        AppLog.logDebug("TAG", "loadPrefBoolean " + prefs);
        return prefs.getBoolean(key, defaultVal);
    }

    /**
     * Load an int value with the specified key.
     */
    public static int getInt(final String key, final int defaultVal) {
        return PrefsUtil.getPrefs().getInt(key, defaultVal);
    }

    /**
     * Load a long value with the specified key.
     */
    public static long getLong(final String key, final long defaultVal) {
        return PrefsUtil.getPrefs().getLong(key, defaultVal);
    }

    /**
     * Load a string value with the specified key.
     */
    public static String getString(final String key) {
        return PrefsUtil.getString(key, null);
    }

    /**
     * Load a string value with the specified key.
     */
    public static String getString(final String key, final String defaultVal) {
        return PrefsUtil.getPrefs().getString(key, defaultVal);
    }

    /**
     * Save a boolean value with the specified key. NOTE: the method commit changes in synchronous way!!!
     */
    public static boolean putBoolean(final String key, final boolean newVal) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, newVal);
        return editor.commit();
    }

    /**
     * Save an int value with the specified key. NOTE: the method commit changes in synchronous way!!!
     */
    public static boolean putInt(final String key, final int newVal) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, newVal);
        return editor.commit();
    }

    /**
     * Save a long value with the specified key. NOTE: the method commit changes in synchronous way!!!
     */
    public static boolean putLong(final String key, final long newVal) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, newVal);
        return editor.commit();
    }

    /**
     * Save a string value with the specified key. NOTE: the method commit changes in synchronous way!!!
     */
    public static boolean putString(final String key, final String newVal) {
        final SharedPreferences prefs = PrefsUtil.getPrefs();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, newVal);
        return editor.commit();
    }

}
