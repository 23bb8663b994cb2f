/*
 * Covers the image_viewer_plugin calls. "start" opens ImageViewerActivity over a list of urls, and
 * "viewer" opens PhotoDetailActivity, replying with its last position only once it closes. A long
 * press offers a save that reaches Dart before the picture is written. A loopback HttpServer is
 * started before each test and stopped after it; it serves one 80x60 PNG for any path, so
 * downloads stay on this machine. png keeps those exact bytes, so the saved file can be compared
 * byte for byte.
 */
package com.pelbetix.app.imageviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelbetix.app.Await;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.pelbetix.app.imageviewer.detail.PhotoDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Builds one entry of the "list" argument: a single-key map such as {"url": path}.
     */
    private static HashMap<String, Object> item(String key, Object value) {
        HashMap<String, Object> item = new HashMap<>();
        item.put(key, value);
        return item;
    }

    private final ByteArrayOutputStream png = new ByteArrayOutputStream();
    private HttpServer server;

    /** A loopback server that answers every path with the same picture. */
    @Before
    public void startServer() throws Exception {
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; the tests read it back with
        // getAddress().getPort() to build their urls.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is exactly the body size, so the client reads the whole PNG.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void startOpensTheViewerThatDownloadsEachPicture() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<HashMap<String, Object>> list = new ArrayList<>();
        list.add(item("url", base + "a.png"));
        list.add(item("url", base + "b.png"));
        Map<String, Object> arguments = new HashMap<>();
        // Position is zero-based: 1 of 2 pictures shows as "2/2" in the indicator.
        arguments.put("position", 1);
        arguments.put("list", list);
        arguments.put("download", true);
        arguments.put("need_points", 5);
        arguments.put("is_login", true);
        arguments.put("shitu_points", 3);
        Replies replies = new Replies();
        DartExecutor messenger = main.getFlutterEngine().getDartExecutor();
        messenger.dispatch("image_viewer_plugin", new MethodCall("start", arguments), replies);
        // start answers 0 at once and opens the viewer with a plain startActivity, not for a
        // result.
        assertEquals(0, replies.values.get(0));

        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.indicator_tv)).getText().toString());
        // Waits for the loading progress text, which shows once the picture download is under way.
        Await.until(() -> {
            TextView progress = viewer.findViewById(R.id.loading_progress_tv);
            return progress != null && "请稍等...".contentEquals(progress.getText());
        });

        // Without need_points, the same start call answers with error code 1.
        arguments.remove("need_points");
        messenger.dispatch("image_viewer_plugin", new MethodCall("start", arguments), replies);
        assertEquals("error:1", replies.values.get(1));
    }

    @Test
    public void viewerRepliesTheLastPositionWhenItCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (String path : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"}) {
            list.add(item("url", path));
        }
        Map<String, Object> arguments = new HashMap<>();
        // Position 2 of 3 shows as "3/3". No reply is sent while the viewer is open; finishing and
        // pausing it makes the reply 2.
        arguments.put("position", 2);
        arguments.put("list", list);
        Replies replies = new Replies();
        main.getFlutterEngine().getDartExecutor().dispatch("image_viewer_plugin", new MethodCall("viewer", arguments), replies);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PhotoDetailActivity> detail = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
        assertEquals("3/3", ((TextView) detail.get().findViewById(R.id.indicator_tv)).getText().toString());
        assertTrue(replies.values.isEmpty());
        detail.get().finish();
        detail.pause();
        assertEquals(2, replies.values.get(0));
    }

    @Test
    public void longPressSavesThePictureOnceDartAllowsIt() throws Exception {
        List<String> toDart = new ArrayList<>();
        // Records each method name the app sends to Dart and answers every one with {"status": 0}.
        // It is reset to null in finally so later tests are unaffected.
        DartExecutor.setDartHandler((channel, call, reply) -> {
            toDart.add(call.method);
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", 0);
            reply.success(answer);
        });
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            DartExecutor messenger = main.getFlutterEngine().getDartExecutor();
            // The dd_plugin call goes first; the check below expects the save flow's "download"
            // call to reach Dart.
            messenger.dispatch("dd_plugin", new MethodCall("setMethodCallHandler", null), new Replies());
            List<HashMap<String, Object>> list = new ArrayList<>();
            list.add(item("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/c.png"));
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("position", 0);
            arguments.put("list", list);
            arguments.put("download", true);
            arguments.put("need_points", 5);
            arguments.put("is_login", true);
            arguments.put("shitu_points", 3);
            messenger.dispatch("image_viewer_plugin", new MethodCall("start", arguments), new Replies());
            ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Await.until(() -> "请稍等...".contentEquals(((TextView) viewer.findViewById(R.id.loading_progress_tv)).getText()));

            View thumb = viewer.findViewById(R.id.thumb_iv);
            long now = SystemClock.uptimeMillis();
            // An ACTION_DOWN with no ACTION_UP, followed by one second of looper time, counts as a
            // long press. The options dialog label shows need_points (5).
            thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog options = ShadowDialog.getLatestDialog();
            assertEquals("保存到相册(5积分)", ((TextView) options.findViewById(R.id.down_tv)).getText().toString());
            options.findViewById(R.id.down_tv).performClick();
            // Lets the round trip to Dart and the file write finish. Then the toast is checked,
            // and the first file in the app's Pictures folder must hold the served bytes.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(toDart.contains("download"));
            assertEquals("已保存", ShadowToast.getTextOfLatestToast());
            File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pelbetix").listFiles();
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved[0].toPath()));
        } finally {
            DartExecutor.setDartHandler(null);
        }
    }
}
