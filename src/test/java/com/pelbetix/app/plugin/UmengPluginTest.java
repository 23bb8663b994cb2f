/*
 * Checks the "umeng_plugin" channel of MainActivity. setUp records every call sent to Dart in
 * toDart, as a method followed by its arguments, builds the activity, and sends
 * setMethodCallHandler on dd_plugin before any test runs. call dispatches one method, idles the
 * main looper and returns the first reply or null. One test checks that consent followed by
 * initUmeng starts UMConfigure and MsgSdk with the stored channel and oaid. The other checks that
 * wechatLogin and shareWeb answer differently once the package the test installs is present.
 */
package com.pelbetix.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.melnodex.msg.MsgSdk;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.soldaren.common.utils.PreferenceUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    private final List<Object> toDart = new ArrayList<>();
    private MainActivity activity;
    private DartExecutor messenger;

    @Before
    public void setUp() {
        DartExecutor.setDartHandler((channel, call, reply) -> {
            toDart.add(call.method);
            toDart.add(call.arguments);
            reply.success(null);
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor();
        Replies ready = new Replies();
        // The reply to setMethodCallHandler is not checked.
        messenger.dispatch("dd_plugin", new MethodCall("setMethodCallHandler", null), ready);
    }

    @After
    public void tearDown() {
        DartExecutor.setDartHandler(null);
    }

    private Object call(String method, Object arguments) {
        Replies replies = new Replies();
        messenger.dispatch("umeng_plugin", new MethodCall(method, arguments), replies);
        shadowOf(Looper.getMainLooper()).idle();
        return replies.values.isEmpty() ? null : replies.values.get(0);
    }

    @Test
    public void consentStartsAnalyticsAndTheMessageSdk() {
        // The oaid is stored under "flutter.oaid" before init, and MsgSdk.getOaid returns it
        // afterwards.
        PreferenceUtils.putString("flutter.oaid", "oaid-777");
        assertEquals("official", call("getUMChannel", null));
        // Consent is sent as a bare boolean, and initUmeng comes after it.
        assertEquals(0, call("submitPolicyGrantResult", true));
        assertEquals(0, call("initUmeng", null));
        assertTrue(UMConfigure.getInitStatus());
        // The same "official" channel that getUMChannel reports is handed to MsgSdk.
        assertEquals("official", MsgSdk.getChannel());
        assertEquals("oaid-777", MsgSdk.getOaid());
        Map<String, Object> event = new HashMap<>();
        event.put("key", "open_detail");
        // The event value is a JSON string with a nested map.
        event.put("value", "{\"map\":{\"from\":\"home\"}}");
        assertEquals(0, call("onEvent", event));
    }

    @Test
    public void wechatLoginAndSharingAnswerAsTheDeviceHasWechat() {
        // With the package not installed, wechatLogin answers "error:1".
        assertEquals("error:1", call("wechatLogin", null));

        Map<String, Object> share = new HashMap<>();
        share.put("url", "https://example.org/a");
        share.put("title", "标题");
        share.put("shareMedia", "WEIXIN");
        share.put("logData", "L1");
        // Without the package, shareWeb still answers 0. It reports onShareResult at once with the
        // logData it was given and starts no activity.
        assertEquals(0, call("shareWeb", share));
        assertEquals("onShareResult", toDart.get(toDart.size() - 2));
        assertEquals("L1", ((Map<?, ?>) toDart.get(toDart.size() - 1)).get("logData"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Once the package is installed, shareWeb starts ACTION_SEND aimed at that package, with
        // the URL in its text.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        assertEquals(0, call("shareWeb", share));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.org/a"));
    }
}
