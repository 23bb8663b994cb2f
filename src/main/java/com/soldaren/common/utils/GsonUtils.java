package com.soldaren.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.soldaren.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson 操作
 */
public class GsonUtils {
    /**
     * A single Gson instance is shared by all calls; Gson is thread-safe.
     */
    private static final String TAG = "GsonUtils";
    private static Gson gson = new Gson();

    private GsonUtils() {

    }

    /**
     * Json to T
     *
     * @param json  json
     * @param clazz bean 类
     * @param <T>   bean
     * @return bean
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty input returns null. A parse failure is logged and also returns null, so
        // callers must check for null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            if (gson != null) {
                t = gson.fromJson(json, clazz);
            }
        } catch (Exception e) {
            Logger.error(TAG, "jsonToBean: " + e.getMessage());
        }
        return t;
    }

    /**
     * Json 数组 to List
     *
     * @param json  json
     * @param clazz bean 类
     * @param <T>   bean
     * @return bean 列表
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<T> list = new ArrayList<T>();
            // The top level must be a JSON array. An object or malformed text throws, is caught,
            // and gives null rather than an empty list.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement elem : array) {
                if (gson != null) {
                    T t = gson.fromJson(elem, clazz);
                    // JSON null elements are skipped, so the list can be shorter than the array.
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            Logger.error(TAG, "jsonToList: " + e.getMessage());
            return null;
        }
    }

    /**
     * Json to List<Map<String, T>
     *
     * @param json json 字符串
     * @param <T>  json 中的对象
     * @return List<Map < String, T>>
     */
    public static <T> List<Map<String, T>> fromJsonToListOfMaps(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<Map<String, T>> list = null;
        try {
            if (gson != null) {
                // T is erased, so values come back as Gson's default types: numbers as Double,
                // objects as maps. They do not come back as instances of the caller's class.
                list = gson.fromJson(json, new TypeToken<List<Map<String, T>>>() {
                }.getType());
            }
        } catch (Exception e) {
            Logger.error(TAG, "GsonToListMaps: " + e.getMessage());
        }
        return list;
    }

    /**
     * Json to Map<String, T>
     *
     * @param json json 字符串
     * @param <T>  json 中的对象
     * @return Map<String, T>
     */
    public static <T> Map<String, T> fromJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, T> map = null;
        try {
            if (gson != null) {
                // Same erasure as the list version. Values are Gson defaults, not T instances.
                map = gson.fromJson(json, new TypeToken<Map<String, T>>() {
                }.getType());
            }
        } catch (Exception e) {
            Logger.error(TAG, "GsonToMaps: " + e.getMessage());
        }
        return map;
    }

    /**
     * Object to Json
     *
     * @param object bean类
     * @return object的json 字符串
     */
    public static String toJson(Object object) {
        // Null and serialization failures both give "" rather than "null".
        if (object == null) {
            return "";
        }
        String str = "";
        try {
            if (gson != null) {
                str = gson.toJson(object);
            }
        } catch (Exception e) {
            Logger.error(TAG, "toJsonString: " + e.getMessage());
        }
        return str;
    }

}
