package com.soldaren.common.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks on uri strings.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static boolean isEmpty(String uri) {
        return TextUtils.isEmpty(uri) || TextUtils.isEmpty(uri.trim());
    }

    /** A content:// or file:// uri. */
    public static boolean isLocalUri(String uri) {
        if (isEmpty(uri)) {
            return false;
        }
        String scheme = Uri.parse(uri).getScheme();
        return "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /** A uri with a scheme and something after it. */
    public static boolean isValidUri(String uri) {
        if (isEmpty(uri)) {
            return false;
        }
        Uri parsed = Uri.parse(uri);
        return !TextUtils.isEmpty(parsed.getScheme()) && !TextUtils.isEmpty(parsed.getSchemeSpecificPart());
    }
}
