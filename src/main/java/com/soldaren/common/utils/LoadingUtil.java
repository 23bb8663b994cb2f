package com.soldaren.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal loading dialog at a time: show replaces the one shown, dismiss closes it.
 */
public final class LoadingUtil {
    private static ProgressDialog dialog;

    private LoadingUtil() {
    }

    public static void show(Activity activity, String msg) {
        dismiss();
        if (ActivityUtils.isActivityDead(activity)) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window of a finished activity is already gone.
            }
            dialog = null;
        }
    }
}
