package com.pelbetix.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelbetix.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import bosserver.BosServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import logserver.LogServer;

/**
 * The start example: does the Dart side's part. It starts MainActivity (Robolectric is the
 * device), sends the channel calls given in -Dcalls ("channel method [json]", several joined by
 * ";;"), prints every reply and every call the app sends to Dart, which it answers with null.
 * It waits up to 5 seconds for replies that come later, or runs the device for -Dwait seconds when
 * that is given. Unless bos.endpoint and msg.log.url are given, it starts the BOS stand-in (knowing
 * the -Dbos.keys pair "ak:sk", default "example-ak:example-sk") and the log server stand-in, and
 * points the app at them.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {

    @Test
    public void run() throws Exception {
        if (System.getProperty("bos.endpoint") == null) {
            String[] keys = System.getProperty("bos.keys", "example-ak:example-sk").split(":", 2);
            System.setProperty("bos.endpoint", BosServer.start(Map.of(keys[0], keys[1])).endpoint());
        }
        if (System.getProperty("msg.log.url") == null) {
            System.setProperty("msg.log.url", LogServer.start().url());
        }
        DartExecutor.setDartHandler((channel, call, reply) -> {
            System.out.println("app -> dart: " + channel + " " + call.method + " " + call.arguments);
            reply.success(null);
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor messenger = activity.getFlutterEngine().getDartExecutor();
        AtomicInteger pending = new AtomicInteger();
        for (String line : System.getProperty("calls", "").split(";;")) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            String name = parts[0] + " " + parts[1];
            Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
            pending.incrementAndGet();
            messenger.dispatch(parts[0], new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("reply " + name + ": " + result);
                    pending.decrementAndGet();
                }

                @Override
                public void error(String code, String message, Object details) {
                    System.out.println("reply " + name + ": error " + code + " " + message + " " + details);
                    pending.decrementAndGet();
                }

                @Override
                public void notImplemented() {
                    System.out.println("reply " + name + ": not implemented");
                    pending.decrementAndGet();
                }
            });
        }
        boolean waitGiven = System.getProperty("wait") != null;
        long deadline = System.currentTimeMillis() + 1000L * Long.getLong("wait", 5);
        do {
            // The device's clock moves with the real one, so delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while ((waitGiven || pending.get() > 0) && System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns JSON into what Flutter's standard codec gives Java. */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
