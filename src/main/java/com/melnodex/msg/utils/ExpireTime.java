/*
 * A mutable Date with second-based arithmetic and string helpers. The unit constants express spans
 * in seconds, and plus and minus multiply a unit by a count, shift this instance's time and return
 * it for chaining. parse and parseDate overwrite the time from text, format renders it with a
 * pattern in Locale.CHINA, and the Calendar getters read fields in the default time zone.
 * Comparison with now goes through fixed-width digit strings, and differences are truncated to a
 * chosen unit.
 */
package com.melnodex.msg.utils;

import android.text.TextUtils;

import com.melnodex.msg.utils.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间类
 * <p>
 * 在sun的api中，Date的设计已经让人费解，我们再一次扩展它，在java API里，天与小时、分、秒之间的转换都是用毫秒换算的，但是我们在扩展类中，用秒为单位来表示时间，这是在设计上的不同带来的弊端。
 * </p>
 */
public class ExpireTime extends Date {

    public final static int SECOND = 1;
    public final static int MINUTE = 60;
    public final static int HOUR = 3600;
    public final static int DAY = 86400;
    public final static int WEEK = 604800;
    /**
     * Month and year are fixed at 30 and 365 days, so adding MONTH or YEAR does not follow the
     * calendar.
     */
    public final static int MONTH = 30 * 24 * 60 * 60;// 2592000;
    public final static int YEAR = 365 * 24 * 60 * 60;// 31536000;

    public final static long MILLIS_PER_SECOND = 1000L;
    public final static long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60L;
    public final static long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60L;
    public final static long MILLIS_PER_DAY = DAY * MILLIS_PER_SECOND;
    public final static long MILLIS_PER_WEEK = WEEK * MILLIS_PER_SECOND;
    public static final long MARK_LOW = -1702967296L;
    public static final long MARK_HIGH = 1471228928L;

    /**
     * 无效参数
     */
    public final static int RESULT_INVALID = -1;
    /**
     * 小于(之前)
     */
    public final static int RESULT_AFTER = 0;
    /**
     * 等于(相同)
     */
    public final static int RESULT_SAME = 1;
    /**
     * 大于(之后)
     */
    public final static int RESULT_BEFORE = 2;

    private static final long serialVersionUID = 1L;

    public ExpireTime() {
        super();
    }

    /**
     * Starts at the current time, and that time stays in place if parsing fails.
     */
    public ExpireTime(final String strDate) {
        this();
        parseDate(strDate);
    }

    /**
     * 比较两个时间的差（间隔）,存在精度损失，请尽量指定较大的 expectTimeGranu.
     *
     * @param minuend
     * @param subtractor
     * @param expectTimeGranu 精度
     * @return
     */
    public static long diffInSeconds(final Date minuend, final Date subtractor, final int expectTimeGranu) {
        final long mis = minuend.getTime() - subtractor.getTime();
        // Both divisions truncate toward zero: 90,500 ms with MINUTE gives 90 s and then 1. A
        // granularity of 0 throws ArithmeticException.
        return mis / 1000 / expectTimeGranu;
    }

    /**
     * 时间格式化
     */
    public static final String formatTime(final long time) {
        final Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 比较时间前后
     */
    public int compareWithNow() {
        try {
            // Both values are year-to-second digit strings of equal width, so comparing them as
            // longs orders them in time at one-second resolution; milliseconds are ignored.
            final long now = Long.parseLong(formatNow());
            final long date = Long.parseLong(format("yyyyMMddHHmmss"));
            if (date < 1L) {
                return RESULT_INVALID;
            }
            // If now is later than this date the result is RESULT_AFTER; if this date is later
            // than now it is RESULT_BEFORE; any exception is logged and gives RESULT_INVALID.
            if (now == date) {
                return RESULT_SAME;
            } else if (now > date) {
                return RESULT_AFTER;
            } else {
                return RESULT_BEFORE;
            }
        } catch (final Exception e) {
            AppLog.logException("KwDate", e);
        }
        return RESULT_INVALID;
    }

    /**
     * 减秒
     */
    public final ExpireTime minusSeconds(final int seconds) {
        // Multiplying by 1000L widens to long, so the millisecond shift itself does not overflow
        // int.
        final long mis = this.getTime() - seconds * 1000L;
        this.setTime(mis);
        return this;
    }

    /**
     * 减时间
     */
    public final ExpireTime minus(final int timeGranu, final int timeValue) {
        // The product is an int: YEAR * 68 is 2,144,448,000 and fits, but YEAR * 69 exceeds
        // Integer.MAX_VALUE and wraps before the shift is applied.
        final int seconds = timeGranu * timeValue;
        this.minusSeconds(seconds);
        return this;
    }

    /**
     * 如果为日期默认为： <code>"yyyy-MM-dd"</code> 如果为时间默认为：
     * <code>"yyyy-MM-dd HH:mm:ss"</code>
     *
     * @param strDate
     * @return
     */
    public final boolean parseDate(final String strDate) {
        // "yyyy-MM-dd" is exactly 10 characters, so any longer string is read with the time
        // pattern; a null string throws NullPointerException here.
        return parse(strDate, strDate.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    /**
     * 按照一定的时间格式将字符串转成Date对象
     *
     * @param time
     * @param format date format
     * @return
     */
    public boolean parse(final String time, final String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(time);
        } catch (final ParseException e) {
            e.printStackTrace();
            // On failure the time is left unchanged.
            return false;
        }
        this.setTime(parsedDate.getTime());
        return true;
    }

    public int getDayOfMonth() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当天开始时间
     */
    public long getTodayStart() {
        final Calendar calendar = Calendar.getInstance();
        // Uses the current clock, not this instance's time, and clears the time fields in the
        // default time zone to get local midnight.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime().getTime();
    }

    @Override
    public int getYear() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.YEAR);
    }

    public int getMonthOfYear() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        // Calendar months are zero-based, so January returns 0.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 加秒
     */
    public final ExpireTime plusSeconds(final int seconds) {
        final long mis = this.getTime() + seconds * 1000L;
        this.setTime(mis);
        return this;
    }

    /**
     * 加时间
     */
    public final ExpireTime plus(final int timeGranu, final int timeValue) {
        // The same int product rule applies as in minus.
        final int seconds = timeGranu * timeValue;
        this.plusSeconds(seconds);
        return this;
    }

    public boolean isCurrentYear() {
        try {
            final String thisYear = this.format("yyyy");
            final Date date = new Date();
            final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            final String currentYear = yearFormat.format(date);
            // Matches only when the two year strings are equal; any exception is logged and counts
            // as not the current year.
            if (TextUtils.equals(thisYear, currentYear)) {
                return true;
            }
        } catch (final Exception e) {
            AppLog.logException("KwDate", e);
        }
        return false;
    }

    /**
     * 比较两个时间的差（间隔）,存在精度损失，请尽量指定较大的 expectTimeGranu.
     *
     * @param other 减数
     * @return
     */
    public final long diff(final Date other, final int expectTimeGranu) {
        return diffInSeconds(this, other, expectTimeGranu);
    }

    /**
     * 返回 yyyy-MM-dd
     */
    public final String formatDate() {
        return format("yyyy-MM-dd");
    }

    /**
     * 返回 yyyy-MM-dd HH:mm:ss
     */
    public final String formatDateTime() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 根据指定格式返回时间字符串
     * <p>
     * [yyyy - Year in 4 digits: yyyy = 1999]
     * <p>
     * [yy - Year in 2 digits: yy = 99]
     * <p>
     * [MM - Month in 2 digits: MM = 11, in 1 digit: M = 11]
     * <p>
     * [dd - Day in 2 digits: dd = 24, in 1 digit: d = 4]
     * <p>
     * [HH - Hour in 2 digits: HH = 23, in 1 digit: H = 3]
     * <p>
     * [mm - Minutes in 2 digits: mm = 59, in 1 digit: m = 9]
     * <p>
     * [ss - Seconds in 2 digits: ss = 01, in 1 digit: s = 1]
     */
    public String format(final String format) {
        // A new formatter per call means SimpleDateFormat's mutable state is never shared between
        // threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(this);
    }

    /**
     * 按默认格式返回时间字符串
     */
    public final String formatDefault() {
        return format("");
    }

    /**
     * 将一个毫秒时间按照默认格式输出
     */
    public final String formatMillis(final long time) {
        final Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 按默认格式返回当前时间
     */
    public String formatNow() {
        // This is the same pattern that compareWithNow parses as a long.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return formatter.format(Calendar.getInstance().getTime());
    }

}
