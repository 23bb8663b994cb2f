// Stand-in for the phone makers' push SDKs (services no registry serves): a token comes from
// this stand-in's own registration for this install (a random id kept in the app's preferences).
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {
    /** True on a phone Meizu makes. */
    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
