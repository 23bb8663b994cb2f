// Stand-in for Umeng push (a push service no registry serves).
package com.umeng.message.common;

import android.util.Log;

public class UPLog {
    public static void d(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void e(String tag, Object... messages) {
        Log.e(tag, join(messages));
    }

    private static String join(Object[] messages) {
        StringBuilder text = new StringBuilder();
        for (Object message : messages) {
            text.append(message);
        }
        return text.toString();
    }
}
