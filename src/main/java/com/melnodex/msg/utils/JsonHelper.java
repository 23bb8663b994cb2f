/*
 * Reads typed values from an org.json JSONObject under a tag. The opt methods return the caller's
 * default when the object is null, the tag is missing or the value can't be read as the type. The
 * get methods first throw JSONException for a null object; all except getInt then defer to the opt
 * method with a fixed default.
 */
package com.melnodex.msg.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON访问助手
 */
public class JsonHelper {
    /**
     * 得到一个boolean类型的值
     */
    public static boolean getBoolean(final JSONObject json, final String tag) throws JSONException {
        checkNotNull(json);
        // A missing or unreadable tag gives false rather than an exception.
        return optBoolean(json, tag, false);
    }

    /**
     * 得到一个已优化的boolean类型的值(如果令牌不存在，返回缺省值)
     */
    public static boolean optBoolean(final JSONObject json, final String tag, final boolean dValue) {
        try {
            if (json != null && json.has(tag)) {
                return json.getBoolean(tag);
            }

            return dValue;
        } catch (final JSONException e) {
            return dValue;
        }
    }

    /**
     * 得到一个double类型的值
     */
    public static double getDouble(final JSONObject json, final String tag) throws JSONException {
        checkNotNull(json);
        // Returns -1 for a missing tag, so a stored -1 cannot be told apart from absence.
        return optDouble(json, tag, -1);
    }

    /**
     * 得到一个已优化的double类型的值(如果令牌不存在，返回缺省值)
     */
    public static double optDouble(final JSONObject json, final String tag, final double dValue) {
        try {
            if (json != null && json.has(tag)) {
                return json.getDouble(tag);
            }

            return dValue;
        } catch (final JSONException e) {
            return dValue;
        }
    }

    /**
     * 得到一个int类型的值
     */
    public static int getInt(final JSONObject json, final String tag) throws JSONException {
        checkNotNull(json);
        // Unlike the other getters, this calls JSONObject.getInt directly, so a missing or
        // non-numeric tag throws JSONException.
        return json.getInt(tag);
    }

    /**
     * 得到一个已优化的int类型的值(如果令牌不存在，返回缺省值)
     */
    public static int optInt(final JSONObject json, final String tag, final int dValue) {
        try {
            if (json != null && json.has(tag)) {
                return json.getInt(tag);
            }

            return dValue;
        } catch (final Exception e) {
            return dValue;
        }
    }

    /**
     * 得到一个JSONArray类型的值
     */
    public static JSONArray optJSONArray(final JSONObject json, final String tag) {
        try {
            if (json != null && json.has(tag)) {
                return json.getJSONArray(tag);
            }
        } catch (final Exception e) {
            // ignore it
        }

        // Null results both when the tag is missing and when its value is not an array.
        return null;
    }

    /**
     * 得到一个JSONObject类型的值
     */
    public static JSONObject optJSONObject(final JSONObject json, final String tag) {
        try {
            if (json != null && json.has(tag)) {
                return json.getJSONObject(tag);
            }

            return null;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * 得到一个long类型的值
     */
    public static long getLong(final JSONObject json, final String tag) throws JSONException {
        checkNotNull(json);
        // Uses the same -1 default as getDouble, with the same ambiguity.
        return optLong(json, tag, -1);
    }

    /**
     * 得到一个已优化的long类型的值(如果令牌不存在，返回缺省值)
     */
    public static long optLong(final JSONObject json, final String tag, final long dValue) {
        try {
            if (json != null && json.has(tag)) {
                return json.getLong(tag);
            }

            return dValue;
        } catch (final JSONException e) {
            return dValue;
        }
    }

    /**
     * 得到一个String类型的值
     */
    public static String getString(final JSONObject json, final String tag) throws JSONException {
        checkNotNull(json);
        // A missing tag or an empty value both give "" through optString's rule.
        return optString(json, tag, "");
    }

    /**
     * 得到一个已优化的string类型的值(如果令牌不存在或值为空串，返回缺省值)
     */
    public static String optString(final JSONObject json, final String tag, final String dValue) {
        try {
            if (json != null && json.has(tag)) {
                final String value = json.getString(tag);
                // An empty string counts as absent, so {"k":""} yields dValue.
                if (!StringUtils.isEmpty(value)) {
                    return value;
                }
            }
            return dValue;
        } catch (final JSONException e) {
            return dValue;
        }
    }

    /**
     * 检测对象非空
     */
    private static void checkNotNull(final JSONObject json) throws JSONException {
        // Only a null object is rejected here; a null tag is passed on to the opt method.
        if (json == null) {
            throw new JSONException("json is null");
        }
    }
}
