/*
 * Runs a local HttpServer as the video origin, serving the same 300_000 bytes on every path and
 * counting requests in originHits. It then checks getProxyUrl and stop on the "video_cache_plugin"
 * channel. The tests fetch through the proxy URL the plugin returns and wait until
 * VideoCacheManager reports the URL cached. They then confirm that a second fetch does not reach
 * the origin and that a later getProxyUrl returns a file: URI. tearDown shuts down the static
 * VideoCacheManager and stops the origin, so each test starts without a running proxy.
 */
package com.pelbetix.app.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;
import com.soldaren.common.VideoCacheManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class VideoCachePluginTest {
    private final byte[] video = new byte[300_000];
    private final AtomicInteger originHits = new AtomicInteger();
    private HttpServer origin;
    private String base;
    private DartExecutor messenger;

    @Before
    public void setUp() throws Exception {
        // One byte is set to 42 at index 12345 among sevens, so an offset or partial copy fails
        // assertArrayEquals.
        Arrays.fill(video, (byte) 7);
        video[12345] = 42;
        // Port 0 picks a free port, and base is built from the port actually bound.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            originHits.incrementAndGet();
            // The length is fixed at 300_000, so the response carries a Content-Length and is not
            // chunked.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(video);
            }
        });
        origin.start();
        base = "http://127.0.0.1:" + origin.getAddress().getPort() + "/";
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        VideoCacheManager.shutdown();
        origin.stop(0);
    }

    private Object call(String method, Object arguments) {
        Replies replies = new Replies();
        messenger.dispatch("video_cache_plugin", new MethodCall(method, arguments), replies);
        // The reply is read at once because every method used here answers synchronously.
        return replies.values.get(0);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * This polls up to 200 times every 20 ms, about 4 seconds, then asserts once, so a cache that
     * never fills fails here.
     */
    private static void awaitCached(String url) throws InterruptedException {
        for (int i = 0; i < 200 && !VideoCacheManager.isCached(url); i++) {
            Thread.sleep(20);
        }
        assertTrue(VideoCacheManager.isCached(url));
    }

    @Test
    public void proxiesThenServesFromTheCache() throws Exception {
        String url = base + "a.mp4";
        String proxyUrl = (String) call("getProxyUrl", url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(video, fetch(proxyUrl));
        awaitCached(url);
        assertArrayEquals(video, fetch(proxyUrl));
        // Both fetches made only one origin request, so the second was served from the cache.
        assertEquals(1, originHits.get());
        String cachedUri = (String) call("getProxyUrl", url);
        assertTrue(cachedUri, cachedUri.startsWith("file:"));
        // A string that is not an http URL, such as "/storage", comes back unchanged.
        assertEquals("/storage", call("getProxyUrl", "/storage"));
    }

    @Test
    public void stopShutsTheProxyAndALaterCallGetsANewOne() throws Exception {
        String first = (String) call("getProxyUrl", base + "b.mp4");
        // After stop answers 0, the next URL differs from the first one and from the origin URL,
        // yet it still serves the video, so a new proxy was started.
        assertEquals(0, call("stop", null));
        String second = (String) call("getProxyUrl", base + "b.mp4");
        assertNotEquals(first, second);
        assertNotEquals(base + "b.mp4", second);
        assertArrayEquals(video, fetch(second));
        assertEquals("notImplemented", call("other", null));
    }
}
