/*
 * Converts loosely typed values to primitives and strings, returning the caller's default instead
 * of throwing on null, blank or unparsable input. It also formats counts with a ten-thousand unit.
 */
package com.soldaren.common.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 基础类型解析转换
 */
public class ParseUtils {

    private ParseUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * object转布尔
     */
    public static boolean toBoolean(Object value, boolean defValue) {
        if (value == null) return defValue;
        // Only the text "true" or "false", in any letter case, is recognized, so "1", "yes" or "
        // true" yield defValue.
        if ("true".equalsIgnoreCase(value.toString())) return true;
        if ("false".equalsIgnoreCase(value.toString())) return false;
        return defValue;
    }

    /**
     * object转double
     */
    public static double toDouble(Object value, double defValue) {
        if (value == null || "".equals(value.toString().trim())) return defValue;
        try {
            return Double.parseDouble(value.toString());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * object转float
     */
    public static float toFloat(Object value, float defValue) {
        if (value == null || "".equals(value.toString().trim())) return defValue;
        try {
            return Float.parseFloat(value.toString());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * object转int
     */
    public static int toInt(Object value, int defValue) {
        if (value == null || "".equals(value.toString().trim())) return defValue;
        try {
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            // Falls back to parsing as a double and truncating toward zero. "3.7" gives 3, "-3.7"
            // gives -3, and " 5 ", which parseInt rejects, gives 5. Values beyond the int range
            // clamp to Integer.MAX_VALUE or MIN_VALUE.
            try {
                return Double.valueOf(value.toString()).intValue();
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    /**
     * object转long
     */
    public static long toLong(Object value, long defValue) {
        if (value == null || "".equals(value.toString().trim())) return defValue;
        try {
            return Long.parseLong(value.toString());
        } catch (Exception e) {
            // Uses the same double fallback as toInt, truncating toward zero and clamping to the
            // long range.
            try {
                return Double.valueOf(value.toString()).longValue();
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    /**
     * object转String
     */
    public static String toStringOr(Object value, String defValue) {
        if (value == null) return defValue;
        return String.valueOf(value);
    }

    /**
     * object转String 不为空
     * 如果为空就使用值
     */
    public static String toNonEmptyString(Object value, String defValue) {
        // Only null or an empty string falls back, so whitespace-only text is returned as is.
        if (value == null || TextUtils.isEmpty(String.valueOf(value))) return defValue;
        return String.valueOf(value);
    }

    /**
     * 数目格式化
     */
    public static String formatCount(int count) {
        // Counts of 10000 and more become tens of thousands with one decimal, formatted in the
        // default locale: 12345 gives "1.2w" and 99999 gives "10.0w". Negative counts print as
        // "0".
        if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", count / 10000.0f) + "w";
        }
        return String.valueOf(Math.max(count, 0));
    }
}
