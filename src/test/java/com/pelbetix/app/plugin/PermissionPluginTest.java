/*
 * Checks the "permission_plugin" channel of MainActivity in one test that runs in order: a granted
 * camera permission, the notifications-enabled flag in both states, the importance of an existing
 * notification channel, and opening that channel's settings screen. Each step sets the device
 * state first through Robolectric shadows and then reads the plugin's answer.
 */
package com.pelbetix.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {

    /**
     * It is static because the test has no fields. values.get(0) throws if nothing answered by the
     * time the looper is idle, so this helper only fits methods that reply on the main thread.
     */
    private static Object call(DartExecutor messenger, String method, Object arguments) {
        Replies replies = new Replies();
        messenger.dispatch("permission_plugin", new MethodCall(method, arguments), replies);
        shadowOf(Looper.getMainLooper()).idle();
        return replies.values.get(0);
    }

    @Test
    public void permissionsNotificationsAndChannels() {
        // The permission is granted before the activity is built, so request_camera answers true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor messenger = activity.getFlutterEngine().getDartExecutor();
        Map<String, Object> reason = new HashMap<>();
        reason.put("reason", "拍照");
        assertEquals(true, call(messenger, "request_camera", reason));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The flag is checked both ways, so the answer must follow the current setting rather than
        // a fixed value.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, call(messenger, "notification_enable", null));
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals(true, call(messenger, "notification_enable", null));

        // The channel is created directly through the manager, and channel_importance reports its
        // IMPORTANCE_HIGH by channel_id.
        manager.createNotificationChannel(new NotificationChannel("im", "私信", NotificationManager.IMPORTANCE_HIGH));
        Map<String, Object> channel = new HashMap<>();
        channel.put("channel_id", "im");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, call(messenger, "channel_importance", channel));

        assertEquals(0, call(messenger, "open_notification_setting", channel));
        // The settings screen is started from the application context, which is why the intent
        // must carry FLAG_ACTIVITY_NEW_TASK, as Android requires outside an activity.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("im", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
