/*
 * Handles a tap on an offline push notification. onCreate and onNewIntent hand the incoming intent
 * to a UmengNotifyClick listener, which calls back onMessage with the parsed UMessage. onMessage
 * reports the click to PushPlugin, launches MainActivity with the message extras copied onto the
 * intent, and finishes. The launch mirrors the IM variant: a plain intent when
 * MainActivity.isRunning, otherwise a Flutter new-engine intent with a transparent background and
 * the splash flag.
 */
package com.pelbetix.app.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelbetix.app.MainActivity;
import com.pelbetix.app.plugin.PushPlugin;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.common.UPLog;
import com.umeng.message.entity.UMessage;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragmentActivity;

import java.util.Map;

//处理离线通知点击事件
public class OfflineMessageActivity extends Activity {
    private static final String LOG_TAG = "OfflineMessageActivity";

    /**
     * Kept as a field so both lifecycle entry points feed the same listener; nothing is launched
     * or finished until onMessage is delivered.
     */
    private final UmengNotifyClick clickListener = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage msg) {
            UPLog.d(LOG_TAG, "offline msg: " + msg.getRaw().toString());
            // The second argument is true when MainActivity is not running, and it is read before
            // startMainApp starts it.
            PushPlugin.reportClick(msg, !MainActivity.isRunning);
            startMainApp(msg);
            finish();
        }
    };

    /**
     * Copies the message's extra map onto the intent as string extras; entries with a null key are
     * skipped, null values are passed through, and a null intent, message or map makes this a
     * no-op.
     */
    private void copyExtrasToIntent(Intent intent, UMessage msg) {
        if (intent == null || msg == null || msg.getExtra() == null) {
            return;
        }
        for (Map.Entry<String, String> entry : msg.getExtra().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null) {
                intent.putExtra(key, value);
            }
        }
    }

    private void startMainApp(UMessage msg) {
        try {
            String packageName = getPackageName();
            Intent launchIntent;
            if (MainActivity.isRunning) {
                launchIntent = new Intent(this, MainActivity.class);
            } else {
                launchIntent = new FlutterFragmentActivity.NewEngineIntentBuilder(MainActivity.class)
                        .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent).build(this);
                launchIntent.putExtra("key_extra_show_splash_screen", true);
            }
            // SINGLE_TOP lets a MainActivity already on top take the intent through onNewIntent
            // instead of a new instance.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            copyExtrasToIntent(launchIntent, msg);
            startActivity(launchIntent);
            UPLog.d(LOG_TAG, "start app: " + packageName);
        } catch (Throwable e) {
            // Failures are logged and swallowed; onMessage still calls finish() afterwards.
            UPLog.e(LOG_TAG, "start app fail:", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent carries the notification payload that the listener parses before
        // calling onMessage.
        clickListener.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later tap delivered to this existing instance arrives here instead of onCreate and
        // goes through the same listener.
        clickListener.onNewIntent(intent);
    }
}
