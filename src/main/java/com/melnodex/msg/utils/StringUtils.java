package com.melnodex.msg.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * An empty string.
     */
    public final static String EMPTY = "";

    /**
     * Returns true only if the string is null or empty. A string of spaces is not empty.
     */
    public static boolean isEmpty(final String text) {
        return text == null || EMPTY.equals(text);
    }
}
