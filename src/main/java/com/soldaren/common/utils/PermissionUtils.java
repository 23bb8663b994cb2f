package com.soldaren.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * All checks run against the application context from ApplicationHolder.
 */
public class PermissionUtils {

	public static boolean hasRecordAudioPermission() {
		return hasPermissions(Manifest.permission.RECORD_AUDIO);
	}

	public static boolean hasCameraPermission() {
		return hasPermissions(Manifest.permission.CAMERA);
	}

	/**
	 * Check if all permissions are granted
	 *
	 * @param permissionsList permissions for check
	 * @return boolean true - all permissions granted, false - one of permissions denied
	 */
	public static boolean hasAllPermissions(List<String> permissionsList) {
		// Before Android 6.0 permissions are granted at install, so this is always true. An empty
		// list also returns true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissionsList) {
			if (ContextCompat.checkSelfPermission(ApplicationHolder.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if all permissions are granted for {@code permissions}
	 *
	 * @param permissions permissions for check
	 * @return boolean true - all permissions granted, false - one of permissions denied
	 */
	public static boolean hasPermissions(String... permissions) {
		// Same rule as hasAllPermissions; with no arguments the result is true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(ApplicationHolder.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
