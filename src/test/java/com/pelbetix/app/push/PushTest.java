/*
 * Tests push handling reached through the "dd_plugin" channel and through the push activities
 * OfflineMessageActivity and IMOfflineMessageActivity. brand fakes the device brand and resets
 * DeviceUtils.vendorCode by reflection, so the next call works out the vendor again. call keeps
 * idling the main looper and sleeping until a reply arrives, which suits methods that answer from
 * another thread. The tests cover the push token and business id by brand, the badge number sent
 * to the HuaweiLauncher provider, a push click that cold-starts MainActivity and reaches Dart only
 * after setMethodCallHandler, an IM offline click, and message statistics broadcast to a service
 * package.
 */
package com.pelbetix.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.heytap.mcssdk.utils.StatUtil;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.pelbetix.app.plugin.DDPluginHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.push.stat.MessageStatSender;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The Huawei launcher's badge provider, as the device has it. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * This is static so a test can read what the provider received. Each call appends its
         * extras bundle.
         */
        static final List<Bundle> CALLS = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            CALLS.add(extras);
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A phone of that brand; the vendor code is read once per process, so it is read again. */
    private static void brand(String brand) throws Exception {
        // Brand and manufacturer are both set to the same value.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        java.lang.reflect.Field vendor = com.pelbetix.app.utils.DeviceUtils.class.getDeclaredField("vendorCode");
        vendor.setAccessible(true);
        vendor.setInt(null, 0);
    }

    private static Object call(DartExecutor messenger, String method, Object arguments) {
        Replies replies = new Replies();
        messenger.dispatch("dd_plugin", new MethodCall(method, arguments), replies);
        // The loop tries up to 200 times with 10 ms sleeps. If still nothing came, values.get(0)
        // throws and the test fails.
        for (int i = 0; i < 200 && replies.values.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an AssertionError, so the test fails instead of
                // continuing without a reply.
                throw new AssertionError(e);
            }
        }
        return replies.values.get(0);
    }

    @Test
    public void tokenAndBusinessIdFollowThePhonesBrand() throws Exception {
        DartExecutor messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        brand("Xiaomi");
        Map<?, ?> xiaomi = (Map<?, ?>) call(messenger, "getPushToken", null);
        // businessID is compared as a double, because the map holds it as a Double, e.g. 0.0 for
        // an unknown brand.
        assertEquals((double) PushConstants.BIZ_ID_XIAOMI, xiaomi.get("businessID"));
        String token = (String) xiaomi.get("token");
        assertTrue(token, token.startsWith("xiaomi_"));
        // A second call returns the same token.
        assertEquals(token, ((Map<?, ?>) call(messenger, "getPushToken", null)).get("token"));

        brand("vivo");
        Map<?, ?> vivo = (Map<?, ?>) call(messenger, "getPushToken", null);
        assertEquals((double) PushConstants.BIZ_ID_VIVO, vivo.get("businessID"));
        assertTrue(((String) vivo.get("token")).startsWith("vivo_"));

        brand("Google");
        // The brand "Google" gets businessID 0.0 and an empty token.
        Map<?, ?> other = (Map<?, ?>) call(messenger, "getPushToken", null);
        assertEquals(0.0, other.get("businessID"));
        assertEquals("", other.get("token"));
    }

    @Test
    public void badgeNumberGoesToTheHuaweiLauncher() throws Exception {
        // The provider is registered under the launcher authority before the activity is built, so
        // setBadgeNum can reach it.
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        DartExecutor messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        brand("HUAWEI");
        assertEquals(0, call(messenger, "setBadgeNum", 5));
        // The extras carry the count under "badgenumber" and MainActivity's class name under
        // "class".
        assertEquals(5, HuaweiLauncher.CALLS.get(0).getInt("badgenumber"));
        assertEquals("com.pelbetix.app.MainActivity", HuaweiLauncher.CALLS.get(0).getString("class"));
        // A string "5" instead of an integer is answered with "error:1".
        assertEquals("error:1", call(messenger, "setBadgeNum", "5"));
    }

    @Test
    public void pushClickStartsTheAppColdWithTheMessageExtrasAndReachesDartOnceItListens() throws Exception {
        // The body carries a msg_id and an extra object whose action and params end up as extras
        // on the intent that starts MainActivity.
        JSONObject body = new JSONObject().put("msg_id", "m1")
                .put("extra", new JSONObject().put("action", "article").put("params", "id=3"));
        // A cold process: the app does not run and Dart has not said it listens.
        MainActivity.isRunning = false;
        java.lang.reflect.Field ready = DDPluginHandler.class.getDeclaredField("channelReady");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        List<Object> toDart = new ArrayList<>();
        DartExecutor.setDartHandler((channel, call, reply) -> {
            toDart.add(call.method);
            toDart.add(call.arguments);
            reply.success(null);
        });
        Intent click = new Intent(RuntimeEnvironment.getApplication(), OfflineMessageActivity.class).putExtra("body", body.toString());
        OfflineMessageActivity activity = Robolectric.buildActivity(OfflineMessageActivity.class, click).setup().get();
        // The click activity finishes itself after starting MainActivity with the splash flag set
        // to true.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("key_extra_show_splash_screen", false));
        assertEquals("article", started.getStringExtra("action"));
        assertEquals("id=3", started.getStringExtra("params"));

        // MainActivity is built from the very intent the click started. Nothing about the push is
        // sent to Dart until setMethodCallHandler.
        DartExecutor messenger = Robolectric.buildActivity(MainActivity.class, started).setup().get().getFlutterEngine().getDartExecutor();
        assertFalse(toDart.contains("onPushClick"));
        call(messenger, "setMethodCallHandler", null);
        // The handler is cleared here because this class has no tearDown.
        DartExecutor.setDartHandler(null);
        // The report carries cold_start true and the original body as a JSON string under
        // "message".
        Map<?, ?> reported = (Map<?, ?>) toDart.get(toDart.indexOf("onPushClick") + 1);
        assertEquals(true, reported.get("cold_start"));
        assertEquals("m1", new JSONObject((String) reported.get("message")).getString("msg_id"));
    }

    @Test
    public void imOfflineClickHandsItsPayloadToMainActivity() {
        // MainActivity is set up first, so an app instance already exists when the IM click
        // arrives.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent click = new Intent(RuntimeEnvironment.getApplication(), IMOfflineMessageActivity.class)
                .putExtra("conversation", "c-9");
        IMOfflineMessageActivity activity = Robolectric.buildActivity(IMOfflineMessageActivity.class, click).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent started for the IM click has no splash extra, and its IM payload contains the
        // conversation value.
        assertFalse(started.hasExtra("key_extra_show_splash_screen"));
        assertTrue(started.getStringExtra("key_extra_im_offline_message").contains("c-9"));
    }

    @Test
    public void messageStatsGoToThePushServiceWhenThePhoneHasIt() {
        // Without the service package installed, sendMessageStat returns false.
        assertFalse(MessageStatSender.sendMessageStat(RuntimeEnvironment.getApplication(), "task-1"));
        PackageInfo service = new PackageInfo();
        service.packageName = StatUtil.SERVICE_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        // Once the package is installed, sendMessageStats returns true and sends a broadcast aimed
        // at it. The broadcast's "list" contains the ids, and "appPackage" is set.
        assertTrue(MessageStatSender.sendMessageStats(RuntimeEnvironment.getApplication(), List.of("t1", "t2")));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(StatUtil.SERVICE_PACKAGE, sent.getPackage());
        assertTrue(sent.getStringExtra("list").contains("t2"));
        assertNotEquals(null, sent.getStringExtra("appPackage"));
    }
}
