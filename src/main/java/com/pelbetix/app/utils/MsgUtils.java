/*
 * Initialises MsgSdk with the channel from AppUtils.getUmengChannel and with a MessageOptions
 * whose umid comes from UMConfigure. On Android 10 and later it then gives MsgSdk an OAID. The
 * OAID is read from the flutter.oaid preference and, when that is empty, fetched from Umeng
 * asynchronously. onOaidReceived then stores the value in AppUtils.oaid, MsgSdk and the
 * preference, so later starts skip the fetch.
 */
package com.pelbetix.app.utils;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.msg.MsgSdk;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ApplicationHolder;
import com.soldaren.common.utils.PreferenceUtils;
import com.umeng.commonsdk.UMConfigure;

import messaging.MessageOptions;

public class MsgUtils {
    private static final String TAG = "DDMsgUtils";
    private static final int MSG_APP_ID = 17;

    public static void initMsg() {
        Logger.info(TAG, "exe init");
        String channel = AppUtils.getUmengChannel();
        // Both "Unknown", the fallback that getUmengChannel caches, and an empty value are sent as
        // "default".
        if ("Unknown".equalsIgnoreCase(channel) || TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        MsgSdk.init(ApplicationHolder.getApplication(), MSG_APP_ID, channel, new MessageOptions() {
            @Override
            public String getUmid() {
                return UMConfigure.getUMIDString(ApplicationHolder.getAppContext());
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppUtils.oaid = PreferenceUtils.getString("flutter.oaid", "");
            Logger.info(TAG, "save oaid : " + AppUtils.oaid);
            if (TextUtils.isEmpty(AppUtils.oaid)) {
                UMConfigure.getOaid(ApplicationHolder.getAppContext(), MsgUtils::onOaidReceived);
            } else {
                MsgSdk.setOaid(AppUtils.oaid);
            }
        }
    }

    private static void onOaidReceived(String oaidString) {
        Logger.debug(TAG, "getOaid:" + oaidString);
        AppUtils.oaid = oaidString;
        MsgSdk.setOaid(oaidString);
        PreferenceUtils.putString("flutter.oaid", AppUtils.oaid);
    }
}
