package com.soldaren.common.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 基础类型解析转换
 */
public class ParseUtils {

    /**
     * Static helpers only; creating an instance always throws.
     */
    private ParseUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * object转布尔
     */
    public static boolean toBoolean(Object defValue, boolean value) {
        if (defValue == null) return value;
        // Only the literal text "true" or "false", in any case, is recognised; "1" or "yes" return
        // the fallback.
        if ("true".equalsIgnoreCase(defValue.toString())) return true;
        if ("false".equalsIgnoreCase(defValue.toString())) return false;
        return value;
    }

    /**
     * object转double
     */
    public static double toDouble(Object defValue, double value) {
        // Null, empty or whitespace-only text returns the fallback instead of throwing.
        if (defValue == null || "".equals(defValue.toString().trim())) return value;
        try {
            return Double.parseDouble(defValue.toString());
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * object转float
     */
    public static float toFloat(Object defValue, float value) {
        if (defValue == null || "".equals(defValue.toString().trim())) return value;
        try {
            return Float.parseFloat(defValue.toString());
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * object转int
     */
    public static int toInt(Object defValue, int value) {
        if (defValue == null || "".equals(defValue.toString().trim())) return value;
        try {
            // Integer.parseInt rejects "3.7" and " 5". The Double path then truncates "3.7" to 3
            // and "-3.7" to -3, and trims " 5" to 5.
            return Integer.parseInt(defValue.toString());
        } catch (Exception e) {
            try {
                // Values beyond the int range clamp, so "1e10" gives Integer.MAX_VALUE.
                return (int) Double.valueOf(defValue.toString()).intValue();
            } catch (Exception ex) {
                return value;
            }
        }
    }

    /**
     * object转long
     */
    public static long toLong(Object defValue, long value) {
        if (defValue == null || "".equals(defValue.toString().trim())) return value;
        try {
            return Long.parseLong(defValue.toString());
        } catch (Exception e) {
            try {
                // Same fallback as toInt: "12.9" gives 12 and out-of-range values clamp to the
                // long limits.
                return (long) Double.valueOf(defValue.toString()).longValue();
            } catch (Exception ex) {
                return value;
            }
        }
    }

    /**
     * object转String
     */
    public static String toStringOr(Object defValue, String value) {
        if (defValue == null) return value;
        return String.valueOf(defValue);
    }

    /**
     * object转String 不为空
     * 如果为空就使用值
     */
    public static String toNonEmptyString(Object defValue, String value) {
        if (defValue == null || TextUtils.isEmpty(String.valueOf(defValue))) return value;
        return String.valueOf(defValue);
    }

    /**
     * 数目格式化
     */
    public static String formatCount(int count) {
        if (count >= 10000) {
            // 12345 gives "1.2w". The default locale may print a comma as the decimal separator.
            return String.format(Locale.getDefault(), "%.1f", count / 10000.0f) + "w";
        }
        // Negative counts are shown as "0".
        return String.valueOf(Math.max(count, 0));
    }
}
