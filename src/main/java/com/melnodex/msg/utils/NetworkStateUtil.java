/*
 * Tracks connectivity in static volatile fields that one registered receiver keeps current.
 * register hooks the single instance to connectivity broadcasts and refreshes at once. Each
 * broadcast reruns refreshNetworkState on a worker thread and flushes MessageManager when the
 * connected or Wi-Fi flag has changed. refreshNetworkState takes the first connected network and
 * handles Wi-Fi, mobile (named through a subtype table) and any other type differently;
 * isConnected and getNetworkName read the results.
 */
package com.melnodex.msg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.analysis.message.MessageManager;
import com.melnodex.msg.utils.log.AppLog;
import com.melnodex.msg.utils.thread.ThreadManager;

// 网络状态助手
public class NetworkStateUtil extends BroadcastReceiver {
    private static String LOG_TAG = "NetworkStateUtil";

    public static final int NET_CLASS_0 = 0;
    public static final int NET_CLASS_1 = 1;
    public static final int NET_CLASS_2 = 2;
    public static final int NET_CLASS_3 = 3;
    public static final int NET_CLASS_4 = 4;
    public static final int NET_CLASS_5 = 5;
    public static final int NET_CLASS_6 = 6;
    public static final int NET_CLASS_7 = 7;
    public static final int NET_SUBTYPE_0 = 0;
    public static final int NET_SUBTYPE_1 = 1;
    public static final int NET_SUBTYPE_2 = 2;
    public static final int NET_SUBTYPE_3 = 3;
    public static final int NET_SUBTYPE_4 = 4;
    public static final int NET_SUBTYPE_5 = 5;
    public static final int NET_SUBTYPE_6 = 6;
    public static final int NET_SUBTYPE_7 = 7;
    public static final int NET_SUBTYPE_8 = 8;
    public static final int NET_SUBTYPE_9 = 9;
    public static final int NET_SUBTYPE_10 = 10;
    public static final int NET_SUBTYPE_11 = 11;
    public static final int NET_SUBTYPE_12 = 12;
    public static final int NET_SUBTYPE_13 = 13;
    public static final int NET_SUBTYPE_14 = 14;
    public static final int NET_SUBTYPE_15 = 15;

    private static final String[] CATEGORY_NAMES = {"", "", "", "", "", "","", ""};

    private static final int SUBTYPE_TABLE[][] = {
    };

    /**
     * Volatile because the worker thread writes these fields and any caller may read them.
     */
    private static volatile boolean connected;
    private static volatile boolean wifiConnected;

    private static volatile int networkClass;
    private static volatile String networkName = "UNKNOWN";

    private static NetworkStateUtil INSTANCE = new NetworkStateUtil();
    private static boolean registered;
    /**
     * When true, isConnected counts only Wi-Fi.
     */
    private static Boolean preferWifi = false;

    public static void refreshNetworkState(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service, the previous state is kept untouched.
        if (cm == null) {
            return;
        }

        NetworkInfo[] nis = null;
        try {
            nis = cm.getAllNetworkInfo();
        } catch (Exception e) {
            // A failure leaves nis null, which falls through to the disconnected state.
            AppLog.logException(LOG_TAG, e);
        }

        if (nis != null) {
            for (int i = 0; i < nis.length; i++) {
                // Networks are visited in the order the system returns them; the first connected
                // one decides the state and returns early.
                if (nis[i].isConnected()) {
                    // 以第一个已连接的网络为准
                    if (nis[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        // networkClass is not touched on Wi-Fi, so it keeps whatever the last
                        // mobile refresh stored.
                        networkName = "WIFI";
                        connected = true;
                        wifiConnected = true;
                        return;
                    }

                    if (nis[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        final int subType = nis[i].getSubtype();
                        // A subtype that indexes the table takes its class from column 0 and its
                        // name from CATEGORY_NAMES; any other subtype falls back to class 0 and
                        // UNKNOWN.
                        if (subType < SUBTYPE_TABLE.length) {
                            networkClass = SUBTYPE_TABLE[subType][0];
                            networkName = CATEGORY_NAMES[networkClass];
                        } else {
                            networkClass = NET_CLASS_0;
                            networkName = "UNKNOWN";
                        }
                        connected = true;
                        wifiConnected = false;
                        return;
                    }

                    networkName = "UNKNOWN";
                    connected = true;
                    wifiConnected = false;
                    return;
                }
            }
        }

        // networkName is left as it was, so after a disconnect it still reports the last network.
        connected = false;
        wifiConnected = false;
    }

    public static String getNetworkName() {
        return networkName;
    }

    public static void register() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            MsgSdk.getApplication().getApplicationContext().registerReceiver(INSTANCE, filter);
            // Set only after registration succeeds, so unregister skips the call when registration
            // failed.
            registered = true;
        } catch (Exception ignored) {
        }
        // Fills in the state at once instead of waiting for the first broadcast.
        refreshNetworkState(MsgSdk.getApplication());
    }

    public static boolean isConnected() {
        if (preferWifi) {
            return wifiConnected;
        }
        return connected;
    }

    public static void unregister() {
        if (registered) {
            try {
                MsgSdk.getApplication().unregisterReceiver(INSTANCE);
            } catch (final Exception ignored) {
            }
            registered = false;
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The refresh runs off the broadcast thread, using the context captured here.
        ThreadManager.execute(ThreadManager.ThreadType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // These locals shadow the static fields, hence the qualified reads; they snapshot
                // the state before the refresh.
                final boolean connected = NetworkStateUtil.connected;
                final boolean wifiConnected = NetworkStateUtil.wifiConnected;

                refreshNetworkState(context);

                // 连接状态发生改变，上报一次本地消息。
                if (connected != NetworkStateUtil.connected || wifiConnected != NetworkStateUtil.wifiConnected) {
                    // Only a change in the connected or Wi-Fi flag triggers a flush; a switch
                    // between two mobile subtypes does not.
                    MessageManager.getInstance().flush();
                }
            }
        });
    }
}
