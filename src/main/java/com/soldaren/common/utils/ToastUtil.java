/*
 * Shows short toasts from any thread: on the main looper show calls Toast.makeText directly, and
 * on any other thread it posts itself to a main-thread Handler, which repeats the same check
 * there.
 */
package com.soldaren.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts on the application context, from any thread.
 */
public final class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ApplicationHolder.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> show(msg));
        }
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
