/*
 * Starts a local HttpServer on a free port that serves one noisy PNG for any path ending in ".png"
 * and returns 404 for everything else. The tests then load an image into an ImageView with a
 * result callback, and download with progress reporting. After each test the server is stopped and
 * Glide is torn down so the next test starts fresh.
 */
package com.soldaren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelbetix.app.Await;
import com.soldaren.common.imageloader.GlideHelper;
import com.soldaren.common.imageloader.ImageLoadCallback;
import com.soldaren.common.imageloader.ImageLoadResultCallback;
import com.soldaren.common.imageloader.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private HttpServer server;
    private byte[] png;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Noise compresses badly, so the download takes several reads.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the PNG identical on every run. ORing in Color.BLACK sets alpha to
        // 0xFF, so every pixel is opaque.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 300 * 300; i++) {
            bitmap.setPixel(i % 300, i / 300, random.nextInt() | Color.BLACK);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            // A length of -1 sends no body for the 404; the 200 declares the exact PNG length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(png);
                }
            }
            // Ends the exchange on both the 200 and the 404 path.
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since it differs on each run.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Resets Glide's global state so the next test does not reuse this test's instance.
        GlideHelper.tearDownGlide();
    }

    @Test
    public void loadsAnImageIntoAnImageViewAndReportsFailures() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        // Gives the view a definite 64x48 size to load into.
        activity.setContentView(view, new android.view.ViewGroup.LayoutParams(64, 48));
        List<String> events = new ArrayList<>();
        ImageLoadResultCallback callback = new ImageLoadResultCallback() {
            @Override
            public void onSuccess(String url) {
                events.add("ok " + url);
            }

            @Override
            public void onFailure(String url, String msg) {
                events.add("fail " + url);
            }
        };
        // The first URL ends in ".png", so it is served with 200 and should end in onSuccess with
        // that URL.
        ImageLoader.loadImageWithCallback(activity, base + "a.png", view, null, callback);
        Await.until(() -> events.size() == 1);
        assertEquals("ok " + base + "a.png", events.get(0));
        assertNotNull(view.getDrawable());

        // "missing.jpg" does not end in ".png", so the server answers 404 and onFailure must get
        // the same URL.
        ImageLoader.loadImageWithCallback(activity, base + "missing.jpg", view, null, callback);
        Await.until(() -> events.size() == 2);
        assertEquals("fail " + base + "missing.jpg", events.get(1));
    }

    @Test
    public void downloadWithProgressReportsProgressAndTheFile() throws Exception {
        List<String> events = new ArrayList<>();
        File[] file = new File[1];
        ImageLoader.downloadWithProgress(RuntimeEnvironment.getApplication(), base + "b.png", new ImageLoadCallback() {
            @Override
            public void onStart(String url) {
                events.add("start");
            }

            @Override
            public void onProgress(String url, int percent) {
                events.add("progress");
            }

            @Override
            public void onComplete(String url) {
                events.add("complete");
            }

            @Override
            public void onLoadFailed(String url, Drawable errorDrawable) {
                events.add("failed");
            }

            @Override
            public void onFileReady(String url, File cacheFile) {
                file[0] = cacheFile;
            }
        });
        // Waits for onFileReady. The cached file must then match the served bytes exactly.
        Await.until(() -> file[0] != null);
        assertArrayEquals(png, Files.readAllBytes(file[0].toPath()));
        // Order matters: "start" comes first, at least one "progress" follows, and "complete"
        // comes last.
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress"));
        assertEquals("complete", events.get(events.size() - 1));
    }
}
