// Small working replacement of the message SDK's log server (not to be had here): a loopback HTTP
// server. It decrypts each form's "data" with the SDK's own scheme (PayloadEncoder), keeps what it
// receives per "act", answers act=plan with code 200 and a plan it assigns, act=bulk with a JSON
// object, both encrypted the same way, and prints each act with its decoded JSON. Point the SDK
// at it with the msg.log.url setting (url()).
package logserver;

import com.melnodex.msg.utils.PayloadEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogServer {
    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final AtomicInteger nextPlanId = new AtomicInteger(1);

    private LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LogServer start() throws IOException {
        return new LogServer();
    }

    /** The url to give the SDK (the msg.log.url setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/baby/log.php?";
    }

    /** What arrived under act, decrypted, oldest first. */
    public synchronized List<JSONObject> received(String act) {
        return new ArrayList<>(received.getOrDefault(act, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String act = form.get("act");
        String answer;
        int status = 200;
        try {
            JSONObject data = new JSONObject(PayloadEncoder.decryptSafe(form.get("data")));
            System.out.println("log server: " + act + " " + data);
            synchronized (this) {
                received.computeIfAbsent(act, key -> new ArrayList<>()).add(data);
            }
            JSONObject reply = new JSONObject().put("code", 200);
            if ("plan".equals(act)) {
                reply.put("planid", nextPlanId.getAndIncrement()).put("adsrc", 1)
                        .put("actime", System.currentTimeMillis() / 1000);
            } else if (!"bulk".equals(act)) {
                status = 400;
            }
            answer = PayloadEncoder.encryptWithDefaultKey(reply.toString());
        } catch (Exception e) {
            status = 400;
            answer = "bad request";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
