/*
 * Records app opens as lifecycle messages and decides whether the current open is the first of the
 * calendar day. Each report stores the current time under KEY_LAST_OPEN and enqueues a forced
 * message through MessageManager. shouldReportOpen compares that stored time with today and keeps
 * its answer in static fields until resetCache clears it. reportAdStatic sends ad statistics as a
 * separate, unforced message type.
 */
package com.melnodex.msg.analysis.lifecycle;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.analysis.message.Message;
import com.melnodex.msg.analysis.message.MessageManager;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.PrefsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * app启动次数统计
 */
public class AppOpenTracker {
    private static final String KEY_LAST_OPEN = "SP_APP_OPEN";

    /**
     * Reports only from the main process, so other processes neither send the event nor move the
     * stored open time.
     */
    public static void reportAppOpen() {
        if (!CommonUtils.isMainProcess()) {
            return;
        }

        PrefsUtil.putLong(KEY_LAST_OPEN,System.currentTimeMillis());

        Message message = new LcMsg.Builder()
                .withName("appopen")
                .withLcType(0)
                .build();

        MessageManager.getInstance().enqueue(message, true);
    }

    // 仅在今天首次打开时上报
    public static void reportAppOpenIfNeeded() {
        // The cached answer is not refreshed by the timestamp written below, so a second call
        // reports again unless resetCache runs in between.
        if (!shouldReportOpen()) {
            return;
        }

        PrefsUtil.putLong(KEY_LAST_OPEN, System.currentTimeMillis());

        Message message = new LcMsg.Builder()
                .withName("appopen")
                .withLcType(0)
                .build();

        MessageManager.getInstance().enqueue(message, true);
    }

    public static void reportAdStatic(int adSrc, String posid, String apppos, String action){
        Map<String, Object> map = new HashMap<>();
        map.put("name", "statistic");
        map.put("", adSrc);
        map.put("posid", posid);
        map.put("apppos", apppos);
        map.put("action", action);
        Message message = new Message(Message.EVENT_TYPE_AD_STATIC, JSON.toJSONString(map));
        MessageManager.getInstance().enqueue(message, false);
    }

    private static boolean resultCached = false;
    private static boolean cachedResult = false;
    public static boolean shouldReportOpen() {
        if (!CommonUtils.isMainProcess()) {
            return false;
        }

        if (resultCached) {
            return cachedResult;
        }

        // 第一次进入也算新增
        cachedResult =  isFirstOpenToday();
        resultCached = true;

        return cachedResult;
    }

    private static boolean isFirstOpenToday() {
        long lastOpenTs = PrefsUtil.getLong(KEY_LAST_OPEN, 0L);

        // A stored 0 means no open was ever recorded. Example: a last open at 23:50 on one day and
        // now 00:10 the next day fall on different days, so this returns true.
        return lastOpenTs <= 0 || (!isSameDay(lastOpenTs));
    }

    private static boolean isSameDay(long lastTime) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        final Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(new Date(lastTime));
        // Compares year and day-of-year in the default time zone, so a gap of under 24 hours that
        // crosses midnight still counts as a new day.
        return lastCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && lastCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 0;
    }

    public static void resetCache() {
        resultCached = false;
    }
}
