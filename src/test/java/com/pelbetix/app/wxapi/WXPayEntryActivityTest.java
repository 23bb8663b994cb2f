/*
 * Checks that WeChat pay responses reach Dart as "wxPayResult" calls. A recording Dart handler
 * captures each call's method name and arguments. MainActivity's engine is set up and the
 * "dd_plugin" channel is primed. Then two WXPayEntryActivity instances receive a success response
 * and a cancel response.
 */
package com.pelbetix.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @After
    public void tearDown() {
        // Clears the static handler so that later tests do not record into this test's list.
        DartExecutor.setDartHandler(null);
    }

    @Test
    public void wechatsPayAnswerReachesDartAsWxPayResult() {
        List<Object> toDart = new ArrayList<>();
        DartExecutor.setDartHandler((channel, call, reply) -> {
            toDart.add(call.method);
            toDart.add(call.arguments);
        });
        DartExecutor messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        messenger.dispatch("dd_plugin", new MethodCall("setMethodCallHandler", null), new Replies());
        // Drops anything sent to Dart during priming, so index 0 is the first pay result.
        toDart.clear();

        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        ok.errCode = 0;
        paid.onResp(ok);
        assertTrue(paid.isFinishing());
        assertEquals("wxPayResult", toDart.get(0));
        // A success code of 0 is passed through unchanged.
        assertEquals(0, ((Map<?, ?>) toDart.get(1)).get("code"));

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = -2;
        cancelled.onResp(cancel);
        // Each call adds two entries, so index 3 holds the arguments of the second call. A cancel
        // (errCode -2) becomes code -1, keeps -2 as wx_code and shows a toast.
        assertEquals(-1, ((Map<?, ?>) toDart.get(3)).get("code"));
        assertEquals(-2, ((Map<?, ?>) toDart.get(3)).get("wx_code"));
        assertEquals("支付失败，您已取消支付~", ShadowToast.getTextOfLatestToast());
    }
}
