/*
 * Declares the analytics operations that StatisticsHelper sends its calls through, so the static
 * facade does not depend on the SDK underneath; UmengStatisticsBackend is the implementation it
 * creates. The init and preInit variants take a Context plus an optional key, channel and info.
 * The page and event methods take an event id. The remaining methods report errors, the
 * privacy-policy answer and process shutdown.
 */
package com.pelbetix.app.umeng.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

interface StatisticsBackend {
    void setLogEnabled(boolean isEnabled);

    void init(Context context);

    void initWithChannel(Context context, String channel);

    void initUmeng(Context context, String appkey, String channel, String info);

    void preInitDefault(Context context);

    void preInit(Context context, String appkey, String channel);

    void onPageEnd(String eventId);

    void onPageStart(String eventId);

    void onResume(Context context);

    void onEvent(Context context, String eventId);

    void onPause(Context context);

    void onEventWithMap(Context context, String eventId, HashMap<String, String> map);

    void onEventValue(Context context, String eventId, Map<String, String> map, int du);

    void onEventLabel(Context context, String eventId, String label);

    void reportThrowable(Context context, Throwable error);

    void reportErrorMessage(Context context, String error);

    void submitPolicyResult(Context context, boolean granted);

    void onKillProcess(Context context);
}
