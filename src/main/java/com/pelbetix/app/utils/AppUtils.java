/*
 * Static app helpers that share process-wide state: the cached channel name, the cached
 * privacy-consent flag, the OAID string that MsgUtils writes, and the time of the last accepted
 * click. Lookups read the manifest metadata, shared preferences and the package manager through
 * ApplicationHolder or App. installApk hands a local APK file to whichever installer activity
 * resolves the intent.
 */
package com.pelbetix.app.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelbetix.app.App;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.FileUriUtils;
import com.soldaren.common.utils.PreferenceUtils;

import java.io.File;

public class AppUtils {
    public static Boolean privacyAgreed = null;
    public static String oaid = "";
    public static String umengChannel = null;
    private static long lastClickTime = 0;

    /**
     * Reads UMENG_CHANNEL from the manifest meta-data. A missing, empty or unreadable value
     * becomes "Unknown". Because that fallback is cached too, the lookup runs only on the first
     * call.
     */
    public static String getUmengChannel() {
        if (umengChannel == null) {
            try {
                ApplicationInfo info = ApplicationHolder.getAppContext().getPackageManager().getApplicationInfo(ApplicationHolder.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    umengChannel = info.metaData.getString("UMENG_CHANNEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(umengChannel)) {
                umengChannel = "Unknown";
            }
        }
        return umengChannel;
    }

    public static void installApk(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileUriUtils.setDataAndTypeForFile(intent, "application/vnd.android.package-archive", file, true);
            // The intent is started only if some activity resolves it, so with no matching
            // installer, or with no file at the path, the call does nothing.
            if (ApplicationHolder.getAppContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                ApplicationHolder.getAppContext().startActivity(intent);
            }
        }
    }

    /**
     * Only a true answer is cached. A false result rereads the preference on each call, so a later
     * agreement is picked up without a restart.
     */
    public static boolean isPrivacyAgreed() {
        if (privacyAgreed == Boolean.TRUE) {
            return true;
        }
        boolean agreed = PreferenceUtils.getBoolean("flutter.agree_private_policy", false);
        if (agreed) {
            privacyAgreed = Boolean.TRUE;
        }
        return agreed;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            if (App.getInstance().getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFastClick() {
        return isClickTooFrequent(500);
    }

    /**
     * Returns true, without updating the stored time, when less than interval ms have passed since
     * the last accepted click. The stored time is shared by every caller. E.g. with interval 500,
     * clicks at 1000 and 1300 give false then true, and a click at 1600 gives false because 1600 -
     * 1000 >= 500.
     */
    public static boolean isClickTooFrequent(long interval) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
