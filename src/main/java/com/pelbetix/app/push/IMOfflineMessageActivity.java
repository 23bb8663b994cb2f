/*
 * Acts as a launch target that only passes data through. onCreate builds an intent for
 * MainActivity, attaches the offline private-message text taken from its own intent, starts it and
 * finishes at once. When MainActivity.isRunning is false, the intent comes from the Flutter
 * new-engine builder with a transparent background and the splash-screen flag; otherwise it is a
 * plain explicit intent. Launch errors are logged and swallowed.
 */
package com.pelbetix.app.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelbetix.app.MainActivity;
import com.soldaren.common.log.Logger;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragmentActivity;

/**
 * 私信离线推送点击后拉起主界面的 Activity。
 * 把离线私信内容带给 MainActivity 后立即 finish()。
 */
public class IMOfflineMessageActivity extends Activity {

    private static final String LOG_TAG = "IMOfflineMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startMainApp();
        // finish() runs right after the launch attempt, whether or not it succeeded, so this
        // activity never stays on screen.
        finish();
    }

    /**
     * Reads the text through OfflineMessageParser; a null or empty result leaves the
     * key_extra_im_offline_message extra unset.
     */
    private void addOfflineMessageExtra(Intent launchIntent) {
        String message = OfflineMessageParser.getOfflineMessage(getIntent());
        if (!TextUtils.isEmpty(message)) {
            launchIntent.putExtra("key_extra_im_offline_message", message);
        }
    }

    private void startMainApp() {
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
            // SINGLE_TOP makes an existing MainActivity at the top of its task receive the intent
            // in onNewIntent instead of being recreated.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            addOfflineMessageExtra(launchIntent);
            startActivity(launchIntent);
            Logger.debug(LOG_TAG, "start app: " + packageName);
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "start app fail:" + e.getMessage());
        }
    }
}
