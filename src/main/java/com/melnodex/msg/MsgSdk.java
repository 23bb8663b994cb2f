/*
 * Holds the host app's setup in static fields, collects device identifiers and links app
 * foreground and background changes to the message and ad-value components. init must run first:
 * it stores the Application and MessageOptions that later calls read, loads IMEI and a device id,
 * and registers a lifecycle callback. It then schedules the plan-id request and the first app-open
 * report on the main looper. When the app comes back from the background, the next activity start
 * waits two seconds, then resets the open tracker, resumes the ad-value timer and reports the open
 * again.
 */
package com.melnodex.msg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnodex.msg.ad.AdPriceManager;
import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;
import com.melnodex.msg.analysis.message.MessageManager;
import com.melnodex.msg.id.AndroidIdHandler;
import com.melnodex.msg.id.DeviceIdHandler;
import com.melnodex.msg.id.PreferenceIdHandler;
import com.melnodex.msg.id.ProvidedIdHandler;
import com.melnodex.msg.id.StoredIdHandler;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.NetworkStateUtil;
import com.melnodex.msg.utils.RandomUtils;
import com.melnodex.msg.utils.io.PathUtils;
import com.melnodex.msg.utils.log.AppLog;
import messaging.MessageOptions;
import cache.CacheManager;

import java.util.List;

public class MsgSdk {

    /**
     * The ready flag can be true while oaid is still null, because init sets it directly on
     * devices below Android Q.
     */
    private static String oaid;
    private static boolean oaidReady;
    private static String backupOaid;
    private static boolean backupOaidReady;
    public static String deviceId;
    public static String imei;
    public static String versionName;
    private static int appId;
    private static String channel;
    private static Application app;
    private static MessageOptions controller;

    /**
     * Starts true, so the first activity start after init does not schedule reportAppEnter; only a
     * stop that leaves the app in the background clears it.
     */
    private static boolean isForeground = true;
    /**
     * Bound to the main looper, so every delayed task posted here runs on the UI thread whichever
     * thread posts it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Marks the OAID as ready and then asks MessageManager to send its pending messages now that
     * the identifier is known.
     */
    public static void setOaid(String oaid) {
        MsgSdk.oaid = oaid;
        MsgSdk.oaidReady = true;
        MessageManager.getInstance().sendPending(false);
    }

    static void restartTracking() {
        startTracking();
    }

    public static Application getApplication() {
        return MsgSdk.app;
    }

    public static int getAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    public static MessageOptions getController() {
        return controller;
    }

    public static String getBackupOaid() {
        return backupOaid;
    }

    public static String getOaid() {
        return oaid;
    }

    public static int getSdkCode() {
        return 100;
    }

    /**
     * The four fields must be set before anything below runs, because AdPriceManager's constructor
     * reads getController and other components read getApplication.
     */
    public static void init(Application application, int appId, String channel, MessageOptions options) {
        MsgSdk.app = application;
        MsgSdk.appId = appId;
        MsgSdk.channel = channel;
        MsgSdk.controller = options;

        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;

            // Each log path is joined onto a new random 10-character segment, so every init call
            // writes to a different path.
            AppLog.init(options.isSilent(), PathUtils.join(RandomUtils.randomString(10), "debug.log"));
            AppLog.enableFileLogging(options.isSilent(), PathUtils.join(RandomUtils.randomString(10), "trace.log"));

            // An empty catch swallows NameNotFoundException; if it is thrown, versionName stays
            // null and the AppLog setup in the same try is skipped.
            AppLog.getLogger().setLevel(Log.VERBOSE);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // OAID 和 备用的OAID
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            oaidReady = true;
            backupOaidReady = true;
        }

        // Any failure here is swallowed, so deviceId and imei can stay null after init.
        loadDeviceIds();

        application.registerActivityLifecycleCallbacks(callback);
        NetworkStateUtil.register();
        CacheManager.getInstance().loadExpiry();
        // Creating the singleton restores saved amounts, may upload them and starts its timer, so
        // it must come after the controller is stored above.
        AdPriceManager.getInstance(); //初始化价值量管理
        // Both delays are counted from init: the plan id is requested after 3 s and app-open
        // tracking starts after 5 s.
        handler.postDelayed(MsgSdk::requestPlanId, 3000);
        handler.postDelayed(MsgSdk::startTrackingDelayed, 5000);
    }

    private static void startTrackingDelayed() {
        startTracking();
    }

    private static void loadDeviceIds() {
        try {

            loadImei(app);

            deviceId = resolveDeviceId();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a chain of id handlers with setNext and asks it for an id; any exception gives an
     * empty string instead of null.
     */
    private static String resolveDeviceId() {
        DeviceIdHandler handler = new PreferenceIdHandler()
                .setNext(new StoredIdHandler())
                .setNext(new ProvidedIdHandler())
                .setNext(new AndroidIdHandler(imei));

        String id = "";
        try {
            id = handler.getId();
        } catch (Exception e) {
        }
        return id;
    }

    public static boolean isOaidReady() {
        return oaidReady;
    }

    public static boolean isBackupOaidReady() {
        return backupOaidReady;
    }

    /**
     * Counts the app as foreground when a process with IMPORTANCE_FOREGROUND has a name that
     * starts with this app's main process name; a name like "pkg:remote" also matches "pkg".
     */
    public static boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            // 无法获取进程列表时按前台处理
            return true;
        }
        AppLog.logDebug("TAG", "isRunningForeground=============");
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            AppLog.logDebug("TAG", "进程名称是：" + appProcess.processName + " importance: " + appProcess.importance);
            AppLog.logDebug("TAG", "当前进程名称是：" + MsgSdk.app.getApplicationInfo().processName + " importance: ");
            if (appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (!TextUtils.isEmpty(appProcess.processName) &&
                        appProcess.processName.startsWith(app.getApplicationInfo().processName)) {//返回true的前
                    // 提这个app在前台
                    return true;
                }
            }
        }
        return false;
    }

    //获取当前版本的planid
    private static void requestPlanId() {
        AdPriceManager.getInstance().requestPlanId();
    }

    public static void setBackupOaid(String backupOaid) {
        MsgSdk.backupOaid = backupOaid;
        MsgSdk.backupOaidReady = true;
        MessageManager.getInstance().sendPending(false);
    }

    /**
     * Persists queued messages, then detaches the lifecycle callback; the null check covers a
     * release call made before init.
     */
    public static void release() {
        MessageManager.getInstance().persistOnDestroy();

        Application app = getApplication();
        if(app != null){
            app.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Persists queued messages only when running in the main process.
     */
    public static void flushMessages(Bundle outState) {
        if (CommonUtils.isMainProcess()) {
            MessageManager.getInstance().persistOnDestroy();
        }
    }

    private static Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the first start after a background switch schedules reportAppEnter, 2 s later;
            // later starts while in the foreground do nothing.
            if (!isForeground) {
                isForeground = true;
                handler.postDelayed(MsgSdk::reportAppEnter, 2000);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Checks the process state instead of counting activities, so stopping one activity
            // while another of this app is visible keeps isForeground true.
            isForeground = MsgSdk.isAppForeground();
            if (!isForeground) {
                // 切后台 暂停计时
                AdPriceManager.getInstance().onForegroundChanged(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Runs in this order: clear the open-tracker cache, resume the ad-value timer for the rest of
     * its interval, then run the app-open report again.
     */
    private static void reportAppEnter() {
        AppOpenTracker.resetCache();
        AdPriceManager.getInstance().onForegroundChanged(true);
        restartTracking();
    }

    /**
     * getDeviceId can throw, for example a SecurityException without phone-state permission; any
     * exception leaves imei unchanged.
     */
    private static void loadImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }catch (Exception e){

        }
    }

    private static void startTracking() {
        AppOpenTracker.reportAppOpenIfNeeded();
    }
}
