/*
 * Tests the upload method on the "bos_upload_plugin" channel against a local BosServer that
 * accepts one key pair, ak-1 with secret sk-1. setUp points the app at that server through the
 * bos.endpoint system property and installs a Dart-side handler that records each callback from
 * the plugin as a "method tag progress" string in toDart. tearDown undoes these steps. upload
 * dispatches through the activity's DartExecutor and returns a Replies that fills in later, so
 * every test waits on it before asserting.
 */
package com.pelbetix.app.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.pelbetix.app.Await;
import com.pelbetix.app.MainActivity;
import com.pelbetix.app.Replies;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import bosserver.BosServer;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class BosUploadPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Each entry joins the callback method, tag and progress with spaces, e.g. "onProgress t1
     * 100". A callback with no progress argument gives "null" in that slot, as in "onStart t1
     * null".
     */
    private final List<Object> toDart = new ArrayList<>();
    private BosServer server;
    private DartExecutor messenger;

    @Before
    public void setUp() throws Exception {
        server = BosServer.start(Map.of("ak-1", "sk-1"));
        // This is set before the activity is built, so the endpoint is already in place when any
        // upload is dispatched.
        System.setProperty("bos.endpoint", server.endpoint());
        // Calls on other channels are answered but not recorded. Every call gets success(null), so
        // the sender is never left waiting. The cast assumes each callback on this channel carries
        // a map.
        DartExecutor.setDartHandler((channel, call, reply) -> {
            if (channel.equals("bos_upload_plugin")) {
                toDart.add(call.method + " " + ((Map<?, ?>) call.arguments).get("tag") + " " + ((Map<?, ?>) call.arguments).get("progress"));
            }
            reply.success(null);
        });
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        // The Dart handler is static state, so it is cleared to keep later tests from recording
        // into this instance's list.
        DartExecutor.setDartHandler(null);
        System.clearProperty("bos.endpoint");
        server.stop();
    }

    /**
     * The Random is seeded with the size, so the bytes depend only on the size: two 300_000-byte
     * files would be identical. The temporary-folder rule removes the files.
     */
    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The access key and the bucket "photos" are fixed, so only the sk argument decides whether
     * the server accepts the upload. The key is the object name that server.object later reads
     * back.
     */
    private Replies upload(String sk, String path, String key, String tag) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("ak", "ak-1");
        arguments.put("sk", sk);
        arguments.put("bucket_name", "photos");
        arguments.put("file_path", path);
        arguments.put("key", key);
        arguments.put("tag", tag);
        Replies replies = new Replies();
        // dispatch returns before the upload ends, and the reply is added to replies later.
        messenger.dispatch("bos_upload_plugin", new MethodCall("upload", arguments), replies);
        return replies;
    }

    @Test
    public void uploadsTwoFilesWithProgress() throws Exception {
        File a = file("a.jpg", 300_000);
        File b = file("b.jpg", 20_000);
        // Both uploads are dispatched before either is awaited, so they may run at the same time.
        Replies first = upload("sk-1", a.getPath(), "u/a.jpg", "t1");
        Replies second = upload("sk-1", b.getPath(), "u/b.jpg", "t2");
        Await.until(() -> !first.values.isEmpty() && !second.values.isEmpty());
        assertEquals(true, first.values.get(0));
        assertEquals(true, second.values.get(0));
        assertArrayEquals(Files.readAllBytes(a.toPath()), server.object("photos", "u/a.jpg"));
        assertArrayEquals(Files.readAllBytes(b.toPath()), server.object("photos", "u/b.jpg"));
        // The order is checked only for t1: onStart, then progress 100, then onSuccess. For t2
        // only the final onSuccess is required.
        assertTrue(toDart.indexOf("onStart t1 null") < toDart.indexOf("onProgress t1 100"));
        assertTrue(toDart.indexOf("onProgress t1 100") < toDart.indexOf("onSuccess t1 null"));
        assertTrue(toDart.contains("onSuccess t2 null"));
    }

    @Test
    public void aMissingFileOrAWrongSecretFails() throws Exception {
        // This file is never created. The upload answers "error:2" and sends onFailed for its tag.
        Replies missing = upload("sk-1", new File(folder.getRoot(), "none.jpg").getPath(), "u/none.jpg", "t3");
        Await.until(() -> !missing.values.isEmpty());
        assertEquals("error:2", missing.values.get(0));
        assertTrue(toDart.contains("onFailed t3 null"));

        // A wrong secret gives the same reply code. server.object returning null shows that
        // nothing was stored under the key.
        Replies wrong = upload("sk-wrong", file("c.jpg", 1000).getPath(), "u/c.jpg", "t4");
        Await.until(() -> !wrong.values.isEmpty());
        assertEquals("error:2", wrong.values.get(0));
        assertTrue(toDart.contains("onFailed t4 null"));
        assertEquals(null, server.object("photos", "u/c.jpg"));
    }

    @Test
    public void cancelStopsARunningUpload() throws Exception {
        // The file is large at 8_000_000 bytes, so the upload is still running when the cancel
        // arrives.
        Replies running = upload("sk-1", file("big.bin", 8_000_000).getPath(), "u/big.bin", "t5");
        // Waiting for onStart makes sure the cancel hits an upload that has already begun.
        Await.until(() -> toDart.contains("onStart t5 null"));
        Replies cancel = new Replies();
        // cancel takes a list of tags and answers 0 at once, which is why its reply is read
        // without waiting.
        messenger.dispatch("bos_upload_plugin", new MethodCall("cancel", List.of("t5")), cancel);
        assertEquals(0, cancel.values.get(0));
        // The cancelled upload then answers "error:2" and leaves no object behind.
        Await.until(() -> !running.values.isEmpty());
        assertEquals("error:2", running.values.get(0));
        assertEquals(null, server.object("photos", "u/big.bin"));
    }
}
