/*
 * Implements StatisticsBackend on top of the Umeng SDK, with UMConfigure handling setup and
 * MobclickAgent handling page and event reporting. init and initWithChannel funnel into initUmeng,
 * and preInitDefault funnels into preInit, each filling the missing arguments with null. Event
 * calls pass the application context. Resume, pause, error, policy and kill calls pass the given
 * Context unchanged.
 */
package com.pelbetix.app.umeng.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

class UmengStatisticsBackend implements StatisticsBackend {
    UmengStatisticsBackend() {
    }

    @Override
    public void setLogEnabled(boolean isEnabled) {
        UMConfigure.setLogEnabled(isEnabled);
    }

    @Override
    public void init(Context context) {
        initUmeng(context, null, null, null);
    }

    @Override
    public void initWithChannel(Context context, String channel) {
        initUmeng(context, null, channel, null);
    }

    @Override
    public void initUmeng(Context context, String appkey, String channel, String info) {
        // The getInitStatus check keeps a repeated call from initialising the SDK again, but the
        // encryption and process-event flags are set on every call. Any exception, e.g. from a
        // null context, is printed and swallowed, so the caller never sees a failure.
        try {
            if (!UMConfigure.getInitStatus()) {
                UMConfigure.init(context.getApplicationContext(), appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, info);
            }
            UMConfigure.setEncryptEnabled(true);
            UMConfigure.setProcessEvent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preInitDefault(Context context) {
        preInit(context, null, null);
    }

    @Override
    public void preInit(Context context, String appkey, String channel) {
        // Logging is switched off on every pre-init, which overrides an earlier
        // setLogEnabled(true). Unlike initUmeng, this method has no try/catch, so exceptions reach
        // the caller.
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(context.getApplicationContext(), appkey, channel);
    }

    @Override
    public void onPageEnd(String eventId) {
        MobclickAgent.onPageEnd(eventId);
    }

    @Override
    public void onPageStart(String eventId) {
        MobclickAgent.onPageStart(eventId);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context.getApplicationContext(), eventId);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onEventWithMap(Context context, String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(context.getApplicationContext(), eventId, map);
    }

    @Override
    public void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        MobclickAgent.onEventValue(context.getApplicationContext(), eventId, map, du);
    }

    @Override
    public void onEventLabel(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context.getApplicationContext(), eventId, label);
    }

    @Override
    public void reportThrowable(Context context, Throwable error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void reportErrorMessage(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void submitPolicyResult(Context context, boolean granted) {
        UMConfigure.submitPolicyGrantResult(context, granted);
    }

    @Override
    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
