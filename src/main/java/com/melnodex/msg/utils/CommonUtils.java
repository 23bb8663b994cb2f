/*
 * Answers three environment questions for the SDK. It checks whether the OS reports a given brand
 * through a class loaded by reflection, and whether an id string has enough distinct characters to
 * be used. It also checks whether the current or a named process is the app's main process, by
 * comparing the process name with the package name of MsgSdk's application.
 */
package com.melnodex.msg.utils;

import android.app.Application;
import android.text.TextUtils;

import com.melnodex.msg.MsgSdk;

import java.util.HashSet;

public class CommonUtils {

    public static boolean isHarmonyOs() {
        try {
            // The class is looked up by name and getOsBrand is called on it as a static method;
            // any lookup or invocation failure lands in the catch and yields false.
            Class<?> buildExClass = Class.forName("");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 至少含有4个不同字符，且不匹配三个及以上的连续0
     */
    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // The regex must match the whole string, so this step only rejects ids made entirely of
        // three or more zeros; "a000bc" passes it.
        if (id.matches("0{3,}")) {
            return false;
        }
        HashSet<String> chars = new HashSet<>();
        for (int i = 0; i < id.length(); i++) {
            if (!chars.contains(id.charAt(i) + "")) {
                chars.add(id.charAt(i) + "");
            }
        }
        // Counts distinct characters: "abcd" gives 4 and passes, "aabbc" gives 3 and fails.
        return chars.size() > 3;
    }

    /**
     * @see #isMainProcess(String)
     */
    public static boolean isMainProcess() {
        return isMainProcess(null);
    }

    /**
     * 是否是主进程
     *
     * @param processName 进程名，为空时取当前进程名
     */
    public static boolean isMainProcess(String processName) {
        boolean isMainProcess = false;
        Application application = MsgSdk.getApplication();
        // Without an application there is no package name to compare against, so the answer is
        // false.
        if (null == application) {
            return false;
        }
        if (TextUtils.isEmpty(processName)) {
            processName = ProcessUtils.getProcessName(MsgSdk.getApplication());
        }
        String pkgName = MsgSdk.getApplication().getPackageName();
        if (!TextUtils.isEmpty(processName) && TextUtils.equals(processName, pkgName)) {
            isMainProcess = true;
        }
        return isMainProcess;
    }
}
