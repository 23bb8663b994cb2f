/*
 * Turns a URL into a cache key made of its digest written in base 36, optionally keeping a short
 * extension, and derives a non-positive int from a string's hash code.
 */
package com.soldaren.common.utils;

import java.math.BigInteger;

/**
 * 对URL进行转换，便于缓存存储的key
 */
public class CacheKeyUtil {

    private static final String TAG = "CacheUtil";

    private CacheKeyUtil() {

    }

    public static String generateCacheName(String url, boolean enableRetainSuffix) {
        // A null URL gives an empty key.
        if (url == null) {
            return "";
        }

        byte[] bytes = Md5Utils.digestBytes(url.getBytes());

        // BigInteger reads the digest as a signed number, so abs() removes any minus sign and base
        // 36 leaves only the characters 0-9 and a-z.
        String cacheName = new BigInteger(bytes).abs().toString(36);

        if (enableRetainSuffix) {
            String suffix = "";

            // The suffix runs from the last dot to the end, dot included; for example,
            // ".../photo.webp" gives ".webp".
            int suffixIndex = url.lastIndexOf(".");
            if (suffixIndex != -1) {
                suffix = url.substring(suffixIndex);
            }

            // A dot in the host or a folder name gives no suffix, since it would hold a "/".
            if (suffix.length() > 8 || suffix.contains("/")) {
                suffix = "";
            }

            // Any suffix containing ".png" is stored as ".jpg".
            if (suffix.contains(".png")) {
                suffix = ".jpg";
            }

            cacheName += suffix;
        }

        return cacheName;
    }

    /**
     * 根据String.hashCode生成一个非正数的值，空字符串返回0，结果不会是-1
     * @param imagePath imagePath
     * @return 取负后的hashCode
     */
    public static int negativeHashCode(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            return 0;
        }

        // Positive hashes are negated. -1 is moved to -2, so a hash of 1 or -1 both end as -2. A
        // non-empty string whose hash is 0 also returns 0.
        int hashCode = imagePath.hashCode();

        if (hashCode >= 0) {
            hashCode = -hashCode;
        }

        if (hashCode == -1) {
            hashCode = -2;
        }

        return hashCode;
    }
}
