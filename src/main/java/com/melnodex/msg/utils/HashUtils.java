/*
 * Computes MD5 digests of strings and renders them as 32 lowercase hex characters. One lazily
 * created MessageDigest is shared by all callers. The synchronized methods keep that shared digest
 * in use by one thread at a time.
 */
package com.melnodex.msg.utils;

import com.melnodex.msg.utils.log.AppLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static MessageDigest digest;
    /**
     * Get MD5 String digest as lowercase hex.
     */
    public static String md5(final String origin) {
        final byte[] digest = md5Bytes(origin);
        if (digest == null)
            return "";

        String ret = "";
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xFF & digest[i]);
            // Pads single-digit bytes, so 0x0A becomes "0a" and every byte adds exactly two
            // characters.
            if (hex.length() == 1)
                hex = '0' + hex;
            ret += hex;
        }
        return ret;
    }

    /**
     * Get MD5 binary digest, or null for a null or empty input.
     */
    public static synchronized byte[] md5Bytes(final String origin) {
        if (origin == null || origin.length() == 0)
            return null;
        final MessageDigest digest = HashUtils.getDigest();
        // If MD5 is unavailable, getDigest logs the error and returns null, and this method then
        // throws.
        if (digest == null)
            throw new IllegalAccessError("no md5 algorithm");
        // digest() resets the shared instance after each call; getBytes uses the platform default
        // charset.
        return digest.digest(origin.getBytes());
    }

    private static synchronized MessageDigest getDigest() {
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                AppLog.logCaughtException(e);
                return null;
            }
        }
        return digest;
    }
}
