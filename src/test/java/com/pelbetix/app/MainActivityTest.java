/*
 * Checks that starting MainActivity under Robolectric marks it as running, as the current instance
 * and as the top activity, and that it wires a handler for each of its Flutter method channels.
 * The running flag must be cleared again on destroy. Preferences are seeded before setup, and
 * calls are then dispatched straight into the engine's DartExecutor. Each answer is read from a
 * Replies right after dispatch, so every check needs its handler to answer within the dispatch
 * call itself.
 */
package com.pelbetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithChannelsAndAnswersIonicGetData() {
        // commit() writes synchronously, so the stored values are already in place when getData
        // reads them below.
        App.getInstance().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("MY_UUID", "uuid-1").putString("USER_INFO", "{\"id\":7}")
                .putString("user_confirm_privacy", "true").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.isRunning);
        assertEquals(controller.get(), MainActivity.getInstance());
        assertEquals(controller.get(), App.getTopActivity());

        DartExecutor messenger = controller.get().getFlutterEngine().getDartExecutor();
        Replies replies = new Replies();
        messenger.dispatch("ionic_data_plugin", new MethodCall("getData", null), replies);
        // getData answers with a map built from the seeded keys. user_confirm_privacy was stored
        // as the string "true" and comes back as Boolean true, as the last check shows.
        Map<?, ?> data = (Map<?, ?>) replies.values.get(0);
        assertEquals("uuid-1", data.get("my_uuid"));
        assertEquals("{\"id\":7}", data.get("user_data"));
        assertEquals(true, data.get("user_confirm_privacy"));

        // An unknown method on the same channel must fall through to notImplemented. This is the
        // second reply in the same collector, hence index 1.
        messenger.dispatch("ionic_data_plugin", new MethodCall("other", null), replies);
        assertEquals("notImplemented", replies.values.get(1));

        // Every channel has its handler: a known call gets its own answer, not "not implemented".
        Object[][] calls = {
                {"dd_plugin", "setMethodCallHandler", null, 0},
                {"permission_plugin", "channel_importance", new java.util.HashMap<>(Map.of("channel_id", "none")), null},
                {"umeng_plugin", "getUMChannel", null, "official"},
                {"video_cache_plugin", "getProxyUrl", "/sdcard/v.mp4", "/sdcard/v.mp4"},
                {"bos_upload_plugin", "cancel", java.util.List.of(), 0},
                {"image_picker_plugin", "select", null, "error:1"},
                {"image_viewer_plugin", "start", null, "error:1"},
        };
        // Each row holds channel, method, arguments and the expected first reply. For example,
        // getProxyUrl with "/sdcard/v.mp4" must hand the same path back. A fresh Replies per row
        // keeps that call's answer at index 0, and the channel name is the failure message.
        for (Object[] call : calls) {
            Replies answer = new Replies();
            messenger.dispatch((String) call[0], new MethodCall((String) call[1], call[2]), answer);
            assertEquals((String) call[0], call[3], answer.values.get(0));
        }

        // Destroying the activity must reset the static running flag that setup set.
        controller.destroy();
        assertFalse(MainActivity.isRunning);
    }
}
