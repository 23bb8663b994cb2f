/*
 * Static facade that app code calls for analytics. Each public method forwards to a single
 * StatisticsBackend, which is created as an UmengStatisticsBackend on first use. Before
 * forwarding, event maps are copied through convertKeys, a null label becomes an empty string, and
 * page start and end are logged. The helper keeps no state besides the backend, and leaves the
 * order of init calls to the caller and the backend.
 */
package com.pelbetix.app.umeng.statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    /**
     * Shared by every caller in the process and written only inside the synchronized backend()
     * accessor.
     */
    private static StatisticsBackend backend;

    /**
     * Synchronized so that two threads making their first helper call at the same time cannot
     * create two backends; every later call returns the same instance.
     */
    private static synchronized StatisticsBackend backend() {
        if (backend == null) {
            backend = new UmengStatisticsBackend();
        }
        return backend;
    }

    /**
     * Builds a new map and only reads the given one, so the caller's map is left as it was. A null
     * input yields an empty map, and entries with a null key or value are dropped. Six reserved
     * keys get a leading underscore, e.g. {"id":"7","du":"3","page":"home"} becomes
     * {"_id":"7","_du":"3","page":"home"}. If the input holds both "id" and "_id", one value
     * overwrites the other, depending on HashMap iteration order.
     */
    private static HashMap<String, String> convertKeys(Map<String, String> params) {
        HashMap<String, String> targetMap = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!(entry.getValue() == null || entry.getKey() == null)) {
                    String key = entry.getKey();
                    // These keys get an underscore prefix
                    switch (key) {
                        case "id":
                            key = "_id";
                            break;
                        case "ts":
                            key = "_ts";
                            break;
                        case "du":
                            key = "_du";
                            break;
                        case "$!link":
                            key = "_$!link";
                            break;
                        case "$stfl":
                            key = "_$stfl";
                            break;
                        case "$!deeplink":
                            key = "_$!deeplink";
                            break;
                        default:
                            break;
                    }
                    targetMap.put(key, entry.getValue());
                }
            }
        }
        return targetMap;
    }

    public static void initStatistics(Context context) {
        backend().init(context);
    }

    public static void initChannel(Context context, String channel) {
        backend().initWithChannel(context, channel);
    }

    public static void initWithKeys(Context context, String appkey, String channel, String info) {
        backend().initUmeng(context, appkey, channel, info);
    }

    public static void setLogEnabled(boolean isEnabled) {
        backend().setLogEnabled(isEnabled);
    }

    public static void onEvent(Context context, String eventId) {
        backend().onEvent(context, eventId);
    }

    public static void onPageStart(String eventId) {
        Log.d(TAG, eventId + "  onPageStart");
        backend().onPageStart(eventId);
    }

    public static void onPageEnd(String eventId) {
        Log.d(TAG, eventId + "  onPageEnd");
        backend().onPageEnd(eventId);
    }

    public static void onPause(Context context) {
        backend().onPause(context);
    }

    public static void onResume(Context context) {
        backend().onResume(context);
    }

    public static void preInit(Context context) {
        preInitWithKeys(context, null, null);
    }

    public static void preInitWithKeys(Context context, String appkey, String channel) {
        backend().preInit(context, appkey, channel);
    }

    /**
     * The keys are renamed by convertKeys before the map reaches the backend, whose onEventWithMap
     * takes a HashMap.
     */
    public static void onEventValueMap(Context context, String eventId, Map<String, String> map) {
        backend().onEventWithMap(context, eventId, convertKeys(map));
    }

    /**
     * du is passed through unchanged, and the map goes through convertKeys as in onEventValueMap.
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        backend().onEventValue(context, eventId, convertKeys(map), du);
    }

    public static void onEventLabel(Context context, String eventId, String label) {
        // A null label is sent as "", so the backend always receives a non-null label.
        String realLabel = label;
        if (realLabel == null) {
            realLabel = "";
        }
        backend().onEventLabel(context, eventId, realLabel);
    }

    public static void reportThrowable(Context context, Throwable error) {
        backend().reportThrowable(context, error);
    }

    public static void reportError(Context context, String error) {
        backend().reportErrorMessage(context, error);
    }

    public static void submitPolicyResult(Context context, boolean granted) {
        backend().submitPolicyResult(context, granted);
    }

    public static void onKillProcess(Context context) {
        backend().onKillProcess(context);
    }
}
