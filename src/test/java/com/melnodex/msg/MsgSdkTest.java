/*
 * Robolectric tests of the message SDK against a local LogServer, whose url each test sets in the
 * msg.log.url system property. Helpers unpack the bulk uploads the server received into their info
 * objects. The tests cover init's plan request and open report, ad value uploads that survive
 * failed sends, the user-agent cache, FileCache expiry, payload encryption and parsing, three-try
 * POST retries and the device id handler chain. SDK state is static, so each test calls init, and
 * one test resets MessageManager's singleton by reflection.
 */
package com.melnodex.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.pelbetix.app.Await;
import com.melnodex.msg.ad.AdPriceManager;
import com.melnodex.msg.ad.UserAgentCache;
import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;
import com.melnodex.msg.analysis.message.Message;
import com.melnodex.msg.analysis.message.MessageManager;
import com.melnodex.msg.id.PreferenceIdHandler;
import com.melnodex.msg.id.ProvidedIdHandler;
import com.melnodex.msg.id.StoredIdHandler;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.ExpireTime;
import com.melnodex.msg.utils.PayloadEncoder;
import com.melnodex.msg.utils.PrefsUtil;
import com.melnodex.msg.utils.network.HttpRequestFactory;
import com.melnodex.msg.utils.network.RequestConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.response.JsonResponseParser;
import cache.FileCache;
import http.NameValuePair;
import logserver.LogServer;
import messaging.DeviceIdStore;
import messaging.MessageOptions;

@RunWith(RobolectricTestRunner.class)
public class MsgSdkTest {
    private LogServer server;

    @Before
    public void startServer() throws Exception {
        server = LogServer.start();
        // Set before each test so every upload in it reaches this server. The main test points it
        // at a failing server and then back.
        System.setProperty("msg.log.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the url does not carry over into the next test.
        System.clearProperty("msg.log.url");
    }

    /** The messages of every bulk upload so far, as one array of their "info" objects. */
    private JSONArray infos() throws Exception {
        JSONArray all = new JSONArray();
        for (JSONObject bulk : server.received("bulk")) {
            // msg is itself JSON array text, and each element's info is again a JSON string, hence
            // the two extra parses.
            JSONArray msg = new JSONArray(bulk.getString("msg"));
            for (int i = 0; i < msg.length(); i++) {
                all.put(new JSONObject(msg.getJSONObject(i).getString("info")));
            }
        }
        return all;
    }

    private boolean hasInfo(String name) throws Exception {
        JSONArray all = infos();
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).optString("name"))) {
                return true;
            }
        }
        return false;
    }

    private boolean hasInfoUnchecked(String name) {
        try {
            // Turns a parse failure into false so the check can be used inside an Await.until
            // lambda.
            return hasInfo(name);
        } catch (Exception e) {
            return false;
        }
    }

    /** The "home_1" value of the latest ad value upload, or -1. */
    private int lastHomeValue() {
        // Scans uploads in order and overwrites on each match, so the last arpu message wins. A
        // parse error also yields -1.
        int value = -1;
        try {
            JSONArray all = infos();
            for (int i = 0; i < all.length(); i++) {
                if ("arpu".equals(all.getJSONObject(i).optString("name"))) {
                    value = all.getJSONObject(i).optInt("home_1", -1);
                }
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    @Test
    public void initReportsTheOpenGetsAPlanUploadsValuesAndResendsSavedMessages() throws Exception {
        // These options enable uploads and supply the umid. appid 17 and channel test are checked
        // below in the plan and bulk requests.
        MsgSdk.init(RuntimeEnvironment.getApplication(), 17, "test", new MessageOptions() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getUmid() {
                return "umid-9";
            }
        });
        // The first bulk upload checked below must carry this OAID, which is set only after init.
        MsgSdk.setOaid("oaid-12345");

        // After 3 s the plan request, after 5 s the open report.
        Await.until(() -> !server.received("plan").isEmpty() && hasInfoUnchecked("appopen"));
        JSONObject plan = server.received("plan").get(0);
        assertEquals(17, plan.getInt("appid"));
        // The plan request carries the SDK's device id in the iop field.
        assertEquals(MsgSdk.deviceId, plan.getString("iop"));
        JSONObject bulk = server.received("bulk").get(0);
        assertEquals("oaid-12345", bulk.getString("oaid"));
        assertEquals("umid-9", bulk.getString("umid"));
        assertEquals("test", bulk.getString("channel"));
        // pkg is the package name of the Robolectric test application.
        assertEquals("com.pelbetix.app", bulk.getString("pkg"));
        Await.until(() -> AdPriceManager.loadPlanInfo() != null);
        // The plan LogServer returns has id 1, which loadPlanInfo reads back once it has been
        // stored.
        assertEquals(1, AdPriceManager.loadPlanInfo().getPlanId());

        AdPriceManager.getInstance().addPriceForType1("home", 30);
        AdPriceManager.getInstance().addPriceForType1("home", 20);
        Await.until(() -> hasInfoUnchecked("arpu"));
        // The values add up: 30 + 20 gives 50 in the latest arpu message.
        assertEquals(50, lastHomeValue());

        // A failed upload keeps the values and the messages it carried; the next send takes them.
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = failingServer(hits);
        // From here on, uploads go to a server that answers 500 to everything.
        System.setProperty("msg.log.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/log.php?");
        AdPriceManager.getInstance().addPriceForType1("home", 30);
        // One send is tried three times, so three hits mean the upload carrying the 30 has failed
        // for good.
        Await.until(() -> hits.get() == 3);
        MessageManager.getInstance().enqueue(new Message(Message.EVENT_TYPE_CUSTOM, "{\"name\":\"first\"}"), true);
        // The enqueued message causes another send of three tries, which makes six hits in all.
        Await.until(() -> hits.get() == 6);
        failing.stop(0);
        System.setProperty("msg.log.url", server.url());
        AdPriceManager.getInstance().addPriceForType1("home", 5);
        MessageManager.getInstance().enqueue(new Message(Message.EVENT_TYPE_CUSTOM, "{\"name\":\"second\"}"), true);
        Await.until(() -> hasInfoUnchecked("second") && lastHomeValue() != 50);
        // The 30 from the failed send was kept and the 5 was added to it, giving 35. The 50
        // already uploaded is not counted again.
        assertEquals(35, lastHomeValue());
        // The message enqueued during the outage is delivered with the later successful send.
        assertTrue(hasInfo("first"));

        // Ad statistics wait for a full batch or a forced send: they are saved when the app goes
        // away, and the first send after a restart carries them.
        int before = server.received("bulk").size();
        AppOpenTracker.reportAdStatic(4, "pos-2", "feed", "click");
        // flushMessages(null) saves the pending statistic, as happens when the app goes away.
        MsgSdk.flushMessages(null);
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the private static instance field makes getInstance build a fresh
        // MessageManager, as after a restart.
        instance.set(null, null);
        MessageManager.getInstance();
        Await.until(() -> hasInfoUnchecked("statistic"));
        // The first bulk upload after that restart, at index before, must carry the saved
        // statistic with position pos-2.
        assertTrue(server.received("bulk").get(before).getString("msg").contains("pos-2"));
    }

    /**
     * Default options keep isEnabled false, so ad value uploads and plan requests stay off for
     * tests that only need the SDK set up.
     */
    private static void init() {
        MsgSdk.init(RuntimeEnvironment.getApplication(), 17, "test", new MessageOptions() {
        });
    }

    @Test
    public void userAgentIsTakenFromAWebViewAndCached() {
        init();
        // The true call fetches the user agent. The false call must then return the same cached
        // string, which is also saved under SP_UA.
        String ua = UserAgentCache.getInstance().getUserAgent(true);
        assertFalse(ua.isEmpty());
        assertEquals(ua, UserAgentCache.getInstance().getUserAgent(false));
        assertEquals(ua, PrefsUtil.getString("SP_UA"));
    }

    @Test
    public void fileCacheDropsExpiredEntriesAlsoAfterARestart() {
        init();
        FileCache cache = new FileCache();
        // A lifetime of -5 seconds has already run out when the entry is stored, while the one-day
        // entry stays valid.
        cache.put("T", ExpireTime.SECOND, -5, "old", "x");
        cache.put("T", ExpireTime.DAY, 1, "new", "y");
        FileCache restarted = new FileCache();
        // A second cache that reloads the stored expiry times must drop old and keep new, as after
        // a restart. The first cache drops old as well.
        restarted.loadExpiry();
        assertNull(restarted.getString("T", "old"));
        assertEquals("y", restarted.getString("T", "new"));
        assertNull(cache.getString("T", "old"));
    }

    @Test
    public void payloadsRoundTripAndAScriptTailIsCut() {
        String json = "{\"code\":200,\"planid\":7}";
        String encrypted = PayloadEncoder.encryptWithDefaultKey(json);
        assertEquals(json, PayloadEncoder.decryptSafe(encrypted));
        // A script tail appended after the encrypted text must be cut off before decryption, so
        // planid 7 still comes through.
        JSONObject parsed = JsonResponseParser.getInstance().parseResponse((encrypted + "<script>x()</script>").getBytes()).data;
        assertEquals(7, parsed.optInt("planid"));
        // Text that is not a valid payload yields null data instead of an exception.
        assertNull(JsonResponseParser.getInstance().parseResponse("not json".getBytes()).data);
    }

    /** A server that answers every request with status 500, counting them. */
    private static HttpServer failingServer(AtomicInteger hits) throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        return failing;
    }

    @Test
    public void aFailingPostIsTriedThreeTimesThenReported() throws Exception {
        init();
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = failingServer(hits);
        try {
            RequestConfig config = new RequestConfig();
            config.setUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/log.php?");
            config.setPostData(new ArrayList<>(List.of(new NameValuePair("act", "bulk"))));
            List<Integer> errors = new ArrayList<>();
            // The lambda collects every status it is called with. After the three hits it must
            // have been called exactly once, with 500.
            HttpRequestFactory.create().execute(config, null, false, null, response -> errors.add(response.status), true, true);
            Await.until(() -> !errors.isEmpty());
            assertEquals(List.of(500), errors);
            assertEquals(3, hits.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void deviceIdComesFromTheFirstStoreThatHoldsAValidOne() {
        init();
        PrefsUtil.remove("");
        DeviceIdStore.writeId(RuntimeEnvironment.getApplication(), "stored-id-42");
        // The chain asks preferences first, then the id file, then the app-provided id. With the
        // preference entry cleared, the file's id is the one found.
        String id = new PreferenceIdHandler().setNext(new StoredIdHandler()).setNext(new ProvidedIdHandler()).getId();
        assertEquals("stored-id-42", id);
        // The id found in the file is written back into preferences.
        assertEquals("stored-id-42", PrefsUtil.getString(""));
        // 000000 and abcabc are rejected as ids, while abcd passes.
        assertFalse(CommonUtils.isValidId("000000"));
        assertFalse(CommonUtils.isValidId("abcabc"));
        assertTrue(CommonUtils.isValidId("abcd"));
    }
}
