// Small working replacement of the BOS object storage server (not to be had here): a loopback
// HTTP server. A PUT of /bucket/key (or /v1/bucket/key) is checked against the bce-auth-v1
// signature of the access keys it was given and stored; the SDK gets an ETag as BOS answers, or
// 403 SignatureDoesNotMatch / InvalidAccessKeyId. It prints a line for each object stored or
// request refused. Point BosUploadTask at it with the bos.endpoint setting (endpoint()).
package bosserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BosServer {
    private final HttpServer server;
    private final Map<String, String> secretKeys;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private BosServer(Map<String, String> secretKeys) throws IOException {
        this.secretKeys = secretKeys;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A server that knows these access key to secret key pairs. */
    public static BosServer start(Map<String, String> secretKeys) throws IOException {
        return new BosServer(secretKeys);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored object, or null. */
    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String objectPath = path.startsWith("/v1/") ? path.substring(4) : path.substring(1);
        String error = verify(exchange);
        if (error != null) {
            System.out.println("bos server: refused " + exchange.getRequestMethod() + " " + objectPath + ": " + error);
            reply(exchange, 403, "{\"code\":\"" + error + "\",\"message\":\"" + error + "\",\"requestId\":\"" + UUID.randomUUID() + "\"}");
            return;
        }
        // BOS also serves GET, HEAD, DELETE and bucket requests; here anything but a PUT of
        // bucket/key gets 405, and no bucket has to exist first, where BOS answers NoSuchBucket.
        if (!"PUT".equals(exchange.getRequestMethod()) || !objectPath.contains("/")) {
            reply(exchange, 405, "{\"code\":\"MethodNotAllowed\",\"message\":\"only PUT object\",\"requestId\":\"" + UUID.randomUUID() + "\"}");
            return;
        }
        objects.put(objectPath, body);
        System.out.println("bos server: stored " + objectPath + " (" + body.length + " bytes)");
        exchange.getResponseHeaders().add("ETag", hex(md5(body)));
        exchange.getResponseHeaders().add("x-bce-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Null when the request is signed by a known access key, else the BOS error code. */
    private String verify(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = authorization == null ? new String[0] : authorization.split("/");
        // The timestamp and expiration fields, parts[2] and parts[3], only go into the signing
        // key; an expired signature still passes here, while BOS refuses it with RequestExpired.
        if (parts.length != 6 || !"bce-auth-v1".equals(parts[0])) {
            return "AccessDenied";
        }
        String secretKey = secretKeys.get(parts[1]);
        if (secretKey == null) {
            return "InvalidAccessKeyId";
        }
        // No signed headers named: host, content-length, content-type, content-md5 and x-bce-*.
        List<String> names = new ArrayList<>();
        if (parts[4].isEmpty()) {
            for (String name : exchange.getRequestHeaders().keySet()) {
                String lower = name.toLowerCase();
                if (lower.equals("host") || lower.equals("content-length") || lower.equals("content-type")
                        || lower.equals("content-md5") || lower.startsWith("x-bce-")) {
                    names.add(lower);
                }
            }
        } else {
            Collections.addAll(names, parts[4].split(";"));
        }
        List<String> headers = new ArrayList<>();
        for (String name : names) {
            String value = exchange.getRequestHeaders().getFirst(name);
            headers.add(normalize(name.trim().toLowerCase()) + ":" + normalize(value == null ? "" : value.trim()));
        }
        Collections.sort(headers);
        List<String> query = new ArrayList<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                String name = decode(kv[0]);
                if (!name.isEmpty() && !"authorization".equalsIgnoreCase(name)) {
                    query.add(normalize(name) + "=" + normalize(kv.length > 1 ? decode(kv[1]) : ""));
                }
            }
        }
        Collections.sort(query);
        String canonicalRequest = exchange.getRequestMethod() + "\n" + normalize(exchange.getRequestURI().getPath()).replace("%2F", "/")
                + "\n" + String.join("&", query) + "\n" + String.join("\n", headers);
        try {
            String signingKey = hex(hmac(secretKey, parts[0] + "/" + parts[1] + "/" + parts[2] + "/" + parts[3]));
            return hex(hmac(signingKey, canonicalRequest)).equals(parts[5]) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "SignatureDoesNotMatch";
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** RFC 3986 encoding: unreserved characters stay, every other byte becomes %XX. */
    private static String normalize(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static byte[] hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
