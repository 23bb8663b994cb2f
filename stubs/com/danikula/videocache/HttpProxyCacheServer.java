// Small working replacement for danikula's videocache (not served by any registry): a loopback
// HTTP proxy. A request for a proxied url is fetched from its origin and streamed to the caller
// while it is written into the cache folder; once complete, the url is served from that file
// (with byte ranges) and the origin is not asked again. The folder is kept under maxCacheSize by
// deleting the least recently used files.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator nameGenerator;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private volatile boolean running = true;

    private HttpProxyCacheServer(Builder builder) throws IOException {
        cacheRoot = builder.cacheRoot;
        maxCacheSize = builder.maxCacheSize;
        nameGenerator = builder.fileNameGenerator;
        cacheRoot.mkdirs();
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::acceptLoop);
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /** The cached file's uri when it is complete and allowed, else the proxy's url (the origin's once shut down). */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            File file = cacheFile(url);
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        // Liveness is only the running flag; videocache pings its proxy and gives back the origin
        // url when the ping fails.
        if (!running) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void shutdown() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        executor.shutdownNow();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, nameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException | RuntimeException e) {
                // Closed by shutdown, or the pool is gone.
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                Matcher matcher = RANGE.matcher(line);
                if (matcher.find()) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            OutputStream out = client.getOutputStream();
            if (isCached(url)) {
                serveFile(cacheFile(url), offset, out);
            } else {
                // A Range header is only honoured for a complete cache file; an uncached url is
                // fetched from the origin's first byte and no range is forwarded, while videocache
                // answers partial requests during the download.
                serveOrigin(url, out);
            }
        } catch (IOException e) {
            // The player closed the connection.
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        offset = Math.min(offset, length);
        String head = (offset > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-" + (length - 1) + "/" + length
                : "HTTP/1.1 200 OK") + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + (length - offset) + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
        out.flush();
    }

    private void serveOrigin(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        long length = connection.getContentLengthLong();
        String type = connection.getContentType();
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(connection.getResponseMessage()).append("\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        File file = cacheFile(url);
        File partial = new File(cacheRoot, file.getName() + ".download");
        boolean caching = code == 200 && claim(url);
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
             OutputStream cache = caching ? new FileOutputStream(partial) : null) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int read = in == null ? -1 : in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                if (cache != null) {
                    cache.write(buffer, 0, read);
                    done += read;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(partial, url, percent);
                    }
                }
            }
            out.flush();
            if (cache != null) {
                cache.close();
                if ((length < 0 || done == length) && partial.renameTo(file)) {
                    notifyListeners(file, url, 100);
                    trim();
                }
            }
        } finally {
            connection.disconnect();
            if (caching) {
                partial.delete();
                release(url);
            }
        }
    }

    /** One download at a time writes a url's cache file; others just pass the origin through. */
    private synchronized boolean claim(String url) {
        return downloading.add(url);
    }

    private synchronized void release(String url) {
        downloading.remove(url);
    }

    private void notifyListeners(File file, String url, int percent) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        }
    }

    /** Deletes the least recently used complete files until the folder fits maxCacheSize. */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length - 1 && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;
        /**
         * There is no default here, so unless fileNameGenerator() is called every cache lookup
         * fails on null; videocache's Builder defaults to an MD5-based generator.
         */
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            try {
                return new HttpProxyCacheServer(this);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the proxy", e);
            }
        }
    }
}
