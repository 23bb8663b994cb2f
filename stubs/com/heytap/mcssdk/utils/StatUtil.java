// Stand-in for the heytap (OPPO) push SDK (a service no registry serves).
// The statistics go to the phone's push service as a broadcast; without that service nothing is
// sent and the answer is false.
package com.heytap.mcssdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.heytap.msp.push.mode.MessageStat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class StatUtil {
    public static final String SERVICE_PACKAGE = "com.heytap.mcs";
    public static final String ACTION_STATISTIC = "com.heytap.mcs.action.RECEIVE_SDK_MESSAGE";

    public static boolean statisticMessage(Context context, List<MessageStat> stats) {
        if (stats == null || stats.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            JSONArray list = new JSONArray();
            for (MessageStat stat : stats) {
                list.put(stat.toJson());
            }
            context.sendBroadcast(new Intent(ACTION_STATISTIC).setPackage(SERVICE_PACKAGE)
                    .putExtra("appPackage", context.getPackageName()).putExtra("list", list.toString()));
            return true;
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return false;
        }
    }
}
