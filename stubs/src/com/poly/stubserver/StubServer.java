// Stands in for the app's server (api.colorbook.example), which cannot be had: a small working
// server on 127.0.0.1 for the four calls of ServerApi (in the app's cipher format) and the update zips.
package com.poly.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Calls served (answers are cipher text, Content-Type text/plain):
 * <ul>
 * <li>POST /create/user: keeps the body by its user_uuid.</li>
 * <li>GET /update?from=&lt;timestamp&gt;&amp;uuid=&lt;id&gt;: UpdateInfo JSON; success with the URL of
 * the newest held zip whose timestamp is greater than from.</li>
 * <li>POST /sub/verify: a billing check; "unverified" unless {@link #setVerifyPurchases(boolean)}.</li>
 * <li>POST /push/device: keeps the body by its device_udid (token in device_token).</li>
 * <li>GET /zips/&lt;name&gt;.zip: a held zip, plain bytes.</li>
 * </ul>
 * A body that is not a message of the cipher format, or not a JSON object, gets HTTP 400 with
 * {"status":false,"message":...} (encrypted).
 */
public class StubServer {
    private final Supplier<String> netKey;
    private NetCipher cipher;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<String> verifyRequests = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, HeldZip> zips = new ConcurrentHashMap<>();
    private volatile boolean verifyPurchases;

    private static final class HeldZip {
        final long timestamp;
        final String name;
        final byte[] data;

        HeldZip(long timestamp, String name, byte[] data) {
            this.timestamp = timestamp;
            this.name = name;
            this.data = data;
        }
    }

    /** @param netKey the net key string (the app's AppHolder.getNetKey()); @param port 0 = a free port */
    public StubServer(String netKey, int port) {
        this(() -> netKey, port);
    }

    /** The key is asked for at the first message, so a server can start before the app it serves. */
    public StubServer(Supplier<String> netKey, int port) {
        this.netKey = netKey;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        s.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port actually bound (after start()). */
    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:12345 — what ServerApi.baseUrl should be set to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized NetCipher getCipher() {
        if (cipher == null) {
            cipher = new NetCipher(netKey.get());
        }
        return cipher;
    }

    // ---- state a test can set and read ----

    /** Holds a zip under the file's own name (other characters than [A-Za-z0-9._-] become '_'). */
    public void addUpdate(long timestamp, File zip) throws IOException {
        addUpdate(timestamp, zip.getName(), Files.readAllBytes(zip.toPath()));
    }

    /** Holds zip bytes as /zips/&lt;name&gt; (".zip" is appended when missing). */
    public void addUpdate(long timestamp, String name, byte[] zip) {
        String clean = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!clean.toLowerCase().endsWith(".zip")) {
            clean = clean + ".zip";
        }
        zips.put(clean, new HeldZip(timestamp, clean, zip.clone()));
    }

    public void clearUpdates() {
        zips.clear();
    }

    /** true: /sub/verify answers "verified"; false (the default): "unverified". */
    public void setVerifyPurchases(boolean verify) {
        verifyPurchases = verify;
    }

    /** The last /create/user body for this user_uuid, or null. */
    public JsonObject getUser(String userUuid) {
        return parse(users.get(userUuid));
    }

    /** The last /push/device body for this device_udid, or null. */
    public JsonObject getDevice(String deviceUdid) {
        return parse(devices.get(deviceUdid));
    }

    /** Every /sub/verify body received, oldest first. */
    public List<JsonObject> getVerifyRequests() {
        List<JsonObject> list = new ArrayList<>();
        for (String s : verifyRequests) {
            list.add(parse(s));
        }
        return list;
    }

    /** "METHOD /path?query" of every request received, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private static JsonObject parse(String json) {
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
            byte[] body = readAll(ex.getRequestBody());

            String cipherHeader = ex.getRequestHeaders().getFirst("X-Cipher");
            if (cipherHeader != null && !cipherHeader.trim().equals("2")) {
                answer(ex, 400, status(false, "unsupported cipher " + cipherHeader));
                return;
            }

            if (path.startsWith("/zips/")) {
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    plain(ex, 405, "method not allowed");
                    return;
                }
                HeldZip zip = zips.get(path.substring("/zips/".length()));
                if (zip == null) {
                    plain(ex, 404, "not found");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                send(ex, 200, method.equals("HEAD") ? null : zip.data, zip.data.length);
                return;
            }

            switch (path) {
                case "/update":
                    if (!method.equals("GET")) {
                        plain(ex, 405, "method not allowed");
                        return;
                    }
                    answer(ex, 200, update(query));
                    return;
                case "/create/user":
                case "/sub/verify":
                case "/push/device":
                    if (!method.equals("POST")) {
                        plain(ex, 405, "method not allowed");
                        return;
                    }
                    JsonObject json;
                    String text;
                    try {
                        text = getCipher().decrypt(new String(body, StandardCharsets.UTF_8));
                        JsonElement element = JsonParser.parseString(text);
                        if (!element.isJsonObject()) {
                            throw new IllegalArgumentException("body is not a JSON object");
                        }
                        json = element.getAsJsonObject();
                    } catch (RuntimeException e) {
                        answer(ex, 400, status(false, "bad request: " + e.getMessage()));
                        return;
                    }
                    if (path.equals("/create/user")) {
                        answer(ex, 200, createUser(json, text));
                    } else if (path.equals("/sub/verify")) {
                        answer(ex, 200, verify(json, text));
                    } else {
                        answer(ex, 200, pushDevice(json, text));
                    }
                    return;
                default:
                    plain(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            plain(ex, 500, "server error");
        } finally {
            ex.close();
        }
    }

    private JsonObject createUser(JsonObject json, String text) {
        String uuid = string(json, "user_uuid");
        if (uuid == null || uuid.isEmpty()) {
            return status(false, "user_uuid missing");
        }
        boolean known = users.put(uuid, text) != null;
        JsonObject out = status(true, known ? "user updated" : "user created");
        out.addProperty("user_uuid", uuid);
        return out;
    }

    private JsonObject pushDevice(JsonObject json, String text) {
        String udid = string(json, "device_udid");
        if (udid == null || udid.isEmpty()) {
            return status(false, "device_udid missing");
        }
        String token = string(json, "device_token");
        if (token == null || token.isEmpty()) {
            return status(false, "device_token missing");
        }
        devices.put(udid, text);
        JsonObject out = status(true, "device registered");
        out.addProperty("device_udid", udid);
        return out;
    }

    private JsonObject verify(JsonObject json, String text) {
        verifyRequests.add(text);
        String product = string(json, "product_id");
        String token = string(json, "purchase_token");
        JsonObject out = new JsonObject();
        out.addProperty("status", true);
        if (product == null || product.isEmpty() || token == null || token.isEmpty()) {
            out.addProperty("order_status", "invalid");
            out.addProperty("message", "no purchase to verify");
        } else if (verifyPurchases) {
            out.addProperty("order_status", "verified");
            out.addProperty("message", "purchase verified");
        } else {
            out.addProperty("order_status", "unverified");
            out.addProperty("message", "purchase could not be verified");
        }
        return out;
    }

    private JsonObject update(String rawQuery) {
        Map<String, String> q = query(rawQuery);
        long from;
        try {
            from = Long.parseLong(q.getOrDefault("from", "").trim());
        } catch (NumberFormatException e) {
            JsonObject out = new JsonObject();
            out.addProperty("isSuccess", false);
            out.addProperty("ResultMessage", "bad from");
            return out;
        }
        HeldZip newest = null;
        for (HeldZip zip : zips.values()) {
            if (zip.timestamp > from && (newest == null || zip.timestamp > newest.timestamp)) {
                newest = zip;
            }
        }
        JsonObject out = new JsonObject();
        if (newest == null) {
            out.addProperty("isSuccess", false);
            out.addProperty("ResultMessage", "no update");
        } else {
            out.addProperty("isSuccess", true);
            out.addProperty("ResultMessage", "update available");
            out.addProperty("UpdateFile", getBaseUrl() + "/zips/" + newest.name);
        }
        return out;
    }

    private static JsonObject status(boolean ok, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", ok);
        out.addProperty("message", message);
        return out;
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        return e.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void answer(HttpExchange ex, int code, JsonObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.getResponseHeaders().set("X-Cipher", "2");
        byte[] bytes = getCipher().encrypt(json.toString()).getBytes(StandardCharsets.UTF_8);
        send(ex, code, bytes, bytes.length);
    }

    private static void plain(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        send(ex, code, bytes, bytes.length);
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, int length) throws IOException {
        ex.sendResponseHeaders(code, bytes == null ? -1 : length);
        if (bytes != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- standalone command ----

    /**
     * The Timestamp of a data zip: that of its index_android.json or index.json (at the top or in
     * its one top folder), else the digits the file name starts with; null when neither gives one.
     */
    static Long zipTimestamp(File zip) {
        Long fromIndex = null;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName().replaceFirst("^[^/]+/", "");
                if (name.equals("index_android.json") || (name.equals("index.json") && fromIndex == null)) {
                    JsonElement ts = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8))
                            .getAsJsonObject().get("Timestamp");
                    if (ts != null && ts.isJsonPrimitive()) {
                        fromIndex = ts.getAsLong();
                        if (name.equals("index_android.json")) {
                            break;
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // fall through to the file name
        }
        if (fromIndex != null) {
            return fromIndex;
        }
        String digits = zip.getName().replaceFirst("^(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Long.valueOf(digits) : null;
    }

    /** Usage: StubServer &lt;port&gt; [zipsDir]; the net key comes from the environment variable POLY_NET_KEY. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: StubServer <port, 0 = free> [dir of update zips]  (net key in env POLY_NET_KEY)");
            System.exit(2);
        }
        String key = System.getenv("POLY_NET_KEY");
        if (key == null || key.isEmpty()) {
            System.err.println("POLY_NET_KEY is not set");
            System.exit(2);
        }
        StubServer s = new StubServer(key, Integer.parseInt(args[0]));
        if (args.length == 2) {
            File[] files = new File(args[1]).listFiles((d, n) -> n.toLowerCase().endsWith(".zip"));
            if (files == null) {
                System.err.println("not a directory: " + args[1]);
                System.exit(2);
            }
            for (File f : files) {
                Long ts = zipTimestamp(f);
                if (ts == null) {
                    System.err.println("skipped (no Timestamp in its index.json nor in its name): " + f);
                } else {
                    s.addUpdate(ts, f);
                    System.out.println("holding " + f.getName() + " (Timestamp " + ts + ")");
                }
            }
        }
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server listening on " + s.getBaseUrl());
    }
}
