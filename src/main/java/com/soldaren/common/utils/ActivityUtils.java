/*
 * Finds the Activity behind a Context by peeling off ContextWrapper layers, tells whether that
 * Activity is finishing or destroyed, and removes every fragment from a FragmentActivity.
 * isContextDead chains the lookup and the liveness check. A Context that wraps no Activity, such
 * as an application context, therefore counts as dead.
 */
package com.soldaren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class ActivityUtils {

    /**
     * 从Context中拿到Activity
     */
    public static Activity getActivity(Context context) {
        // Fast path for the common case where the Context already is the Activity.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Each pass unwraps one layer through getBaseContext; the loop stops at the first Activity
        // or at a context that is not a wrapper, and returns null in that case.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * 从Context中拿到FragmentActivity
     */
    public static FragmentActivity getFragmentActivity(Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }

        // Same unwrapping as getActivity, but a plain Activity that is not a FragmentActivity is
        // skipped and unwrapped further.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * 判断Activity是否在finish或者destroyed
     * @param activity activity
     * @return 是否在finish或者destroyed
     */
    public static boolean isActivityDead(Activity activity) {
        // A null Activity counts as dead, so the result of getActivity can be passed straight in.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 判断Context是否在finish或者destroyed
     * @param context context
     * @return 是否在finish或者destroyed
     */
    public static boolean isContextDead(Context context) {
        Activity activity = getActivity(context);
        return isActivityDead(activity);
    }

    /**
     * 移除所有的Fragment
     */
    public static void removeAllFragments(FragmentActivity activity) {
        if (activity == null) return;
        
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            List<Fragment> fragmentList = manager.getFragments();
            if (fragmentList.size() > 0) {
                // All fragments are removed in one transaction, so they go away together.
                FragmentTransaction transaction = manager.beginTransaction();

                for (int i = 0; i < fragmentList.size(); i++) {

                    Fragment fragment = fragmentList.get(i);

                    // Null entries in the fragment list are skipped rather than passed to remove.
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                }

                // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                // after the Activity has saved its state.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the fragments as they were.
            e.printStackTrace();
        }
    }
}
