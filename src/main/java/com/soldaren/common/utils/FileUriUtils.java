package com.soldaren.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileUriUtils {
    /**
     * 获取文件Uri
     */
    public static Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(file);
        } else {
            return getFileUri(file);
        }
    }

    /**
     * 获取 file://uri
     */
    public static Uri getFileUri(File file) {
        Uri uri = null;
        try {
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 获取 content://uri，失败时退回 file://uri
     */
    public static Uri getFileProviderUri(File file) {
        Uri fileUri;
        String packageName = "";
        try {
            packageName = ApplicationHolder.getAppContext().getPackageName();
            fileUri = FileProvider.getUriForFile(ApplicationHolder.getAppContext(), packageName + ".fileprovider", file);
        } catch (Exception e) {
            fileUri = getFileUri(file);
        }
        return fileUri;
    }

    public static void grantUriPermissionToApps(Activity activity, Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList;
        PackageManager packageManager = activity.getPackageManager();
        // Uses the ResolveInfoFlags overload on API 33 and later and the int-flag overload below
        // it. Both match only activities in the default category.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resInfoList = packageManager.queryIntentActivities(intent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            // Android 13以下的代码
            resInfoList = queryResolveActivities(packageManager, intent);
        }

        // Each package with an activity that can handle the intent gets read and write access to
        // uri. An empty result grants nothing.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName,
                    uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private static List<ResolveInfo> queryResolveActivities(PackageManager packageManager, Intent intent) {
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static void setDataAndTypeForFile(Intent intent, String type, File file, boolean writeAdd) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getUri(file), type);
            // Read access is always granted on N and later, and write access only when writeAdd is
            // true. Below N no grant flags are added.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAdd) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(getFileUri(file), type);
        }
    }
}
