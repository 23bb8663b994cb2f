/*
 * Serves the "ionic_data_plugin" Flutter channel by reading three values from the
 * "CapacitorStorage" shared preferences and returning them as one map. register binds a fresh
 * handler to the messenger, and onMethodCall answers only "getData", replying notImplemented to
 * any other method.
 */
package com.pelbetix.app.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetix.app.App;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IonicDataPlugin implements MethodChannel.MethodCallHandler {
    private static final String LOG_TAG = "IonicDataPlugin";

    public static void register(BinaryMessenger binaryMessenger) {
        MethodChannel channel = new MethodChannel(binaryMessenger, "ionic_data_plugin");
        channel.setMethodCallHandler(new IonicDataPlugin());
    }

    /**
     * Preference file that getData reads; the key names below must match the ones used by whatever
     * code wrote this file.
     */
    private static final String STORAGE_NAME = "CapacitorStorage";

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.i(LOG_TAG, "onMethodCall ");
        if (call.method.equals("getData")) {
            Map<String, Object> data = new HashMap<>();

            // A failure while reading is logged and swallowed, so Flutter still gets a successful
            // reply holding whatever entries were put before the failure, possibly none.
            try {
                // 4 = Context.MODE_MULTI_PROCESS
                SharedPreferences preferences = App.getInstance().getSharedPreferences(STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                // A missing key gives an empty string, not null.
                data.put("my_uuid", preferences.getString("MY_UUID", ""));
                data.put("user_data", preferences.getString("USER_INFO", ""));
                // The flag is stored as text: only the exact string "true" yields Boolean true,
                // while a missing key ("") or "TRUE" yields false.
                data.put("user_confirm_privacy", "true".equals(preferences.getString("user_confirm_privacy", "")));
            } catch (Exception e) {
                Log.i(LOG_TAG, "onMethodCall err");
            }
            result.success(data);
        } else {
            result.notImplemented();
        }
    }

}
