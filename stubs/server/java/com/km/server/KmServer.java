// Stand-in for the app's backend (every *.example host the app names): one process that answers the app's
// routes with its envelope {"status":"200","notice":"","info":{...}}, keeping its state in memory, loaded
// from seed/*.json. The hosts file beside it points the names at this machine; km.jks holds its certificate.
package com.km.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KmServer {

    /** One route: computes the answer from the request and the state. */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** Raw answer: bytes with a content type. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static class Request {
        public String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The token of "Authorization:  Bearer <token>", or "" when none. */
        public String token() {
            String auth = headers.getOrDefault("authorization", "").trim();
            return auth.startsWith("Bearer") ? auth.substring(6).trim() : "";
        }
    }

    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static final Map<String, Route> PATHS = new LinkedHashMap<>();
    /** The server's state: the seed files, changed by the routes. */
    public static JsonObject db;
    static final File HOME = new File(System.getProperty("km.server.home", "stubs/server"));

    /** A route by ctl and act ("ctl/act"; "ctl/" when the app sends no act). One area owns each route. */
    public static void route(String ctlAct, Route r) {
        if (ROUTES.putIfAbsent(ctlAct, r) != null) {
            throw new IllegalStateException("route " + ctlAct + " is registered twice");
        }
    }

    /** A route by path prefix, for what is not index.php (certs, pages, images, uploads). */
    public static void path(String prefix, Route r) {
        PATHS.put(prefix, r);
    }

    /** Serves the images that an upload route stored, Base64, in the object table under the name after the prefix; any other name gets a plain PNG. */
    static void storedImages(String prefix, String table) {
        path(prefix, req -> {
            JsonObject images = obj(table);
            String name = req.path.substring(prefix.length());
            return images.has(name) ? new Raw("image/png", Base64.getDecoder().decode(Json.str(images, name)))
                    : new Raw("image/png", png(req.path));
        });
    }

    public static JsonObject ok(Object info) {
        return envelope("200", "", info);
    }

    public static JsonObject fail(String status, String notice) {
        return envelope(status, notice, "");
    }

    public static JsonObject envelope(String status, String notice, Object info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("notice", notice);
        o.add("info", Json.tree(info));
        return o;
    }

    public static JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public static JsonObject obj(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    /** One owner's list in the state object name (favourites, play records, follows, money log...). */
    public static JsonArray list(String name, String owner) {
        JsonObject all = obj(name);
        if (!all.has(owner)) {
            all.add(owner, new JsonArray());
        }
        return all.getAsJsonArray(owner);
    }

    /** The state anew from the seed files (seed/*.json, one per area, their top-level keys merged). */
    public static synchronized void reset() throws Exception {
        db = new JsonObject();
        FAILING.clear();
        DROPPING.clear();
        File[] seeds = new File(HOME, "seed").listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
                new JsonParser().parse(in).getAsJsonObject().entrySet().forEach(e -> db.add(e.getKey(), e.getValue()));
            }
        }
    }

    /** The address the hosts file gives the app's hosts (127.0.0.1 unless another file is set). */
    static String address() throws Exception {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : Files.readAllLines(new File(file).toPath())) {
                if (line.contains("api.video.example") && !line.startsWith("#")) {
                    return line.trim().split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

    /** Starts the server once per JVM (ports 80, 443 and 9090), with the state from the seed files. */
    public static synchronized void start() throws Exception {
        if (db != null) {
            return;
        }
        reset();
        Routes.registerAll();
        if (System.getProperty("km.server.started") != null) {
            return;
        }
        System.setProperty("km.server.started", "1");
        String address = address();
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 64);
        HttpServer collector = HttpServer.create(new InetSocketAddress(address, 9090), 16);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 64);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(HOME, "km.jks"))) {
            ks.load(in, "kmvideo".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "kmvideo".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        warmUpTls(ssl);
        for (HttpServer s : new HttpServer[]{http, https, collector}) {
            s.createContext("/", KmServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "km-server");
                t.setDaemon(true);
                t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
                return t;
            }));
            s.start();
        }
        log("server stand-in listening on " + address + ", ports 80, 443 and 9090");
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's security providers, and the JDK's TLS server cannot set
     * itself up on it: set the JDK's TLS classes up once with the JDK's own providers.
     */
    static void warmUpTls(SSLContext ssl) {
        java.security.Provider[] providers = java.security.Security.getProviders();
        java.util.List<java.security.Provider> removed = new java.util.ArrayList<>();
        for (java.security.Provider p : providers) {
            if (p.getClass().getName().startsWith("org.conscrypt")) {
                java.security.Security.removeProvider(p.getName());
                removed.add(p);
            }
        }
        try {
            ssl.createSSLEngine().getSupportedCipherSuites();
        } finally {
            for (int i = 0; i < removed.size(); i++) {
                java.security.Security.insertProviderAt(removed.get(i), i + 1);
            }
        }
    }

    public static void log(String msg) {
        System.out.println("[server] " + msg);
    }

    static void serve(HttpExchange ex) {
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            req.path = ex.getRequestURI().getRawPath();
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            req.body = readAll(ex.getRequestBody());
            if (req.headers.getOrDefault("content-encoding", "").contains("gzip") && req.body.length > 0) {
                req.body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(req.body)));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                parseMultipart(req, type.substring(type.indexOf("boundary=") + 9));
            } else if (type.startsWith("application/x-www-form-urlencoded") && "POST".equals(req.method)) {
                parseQuery(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            if (listed(DROPPING, req)) {
                return; // closed below with no answer
            }
            Object answer = dispatch(req);
            byte[] out;
            String contentType;
            if (answer instanceof Raw) {
                out = ((Raw) answer).body;
                contentType = ((Raw) answer).type;
            } else {
                out = Json.tree(answer).toString().getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Throwable e) {
            log("error: " + e);
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Routes ("ctl/act") and path prefixes that answer 500 while listed, as a server that fails. */
    public static final Set<String> FAILING = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Routes and path prefixes, as in FAILING, whose connection is closed with no answer while listed, as a network that fails. */
    public static final Set<String> DROPPING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static boolean listed(Set<String> routes, Request req) {
        for (String f : routes) {
            if (req.path.startsWith(f) || f.equals(req.param("ctl") + "/" + req.param("act"))) {
                return true;
            }
        }
        return false;
    }

    static Object dispatch(Request req) throws Exception {
        if (listed(FAILING, req)) {
            throw new IllegalStateException("failing on purpose");
        }
        for (Map.Entry<String, Route> e : PATHS.entrySet()) {
            if (req.path.startsWith(e.getKey())) {
                return e.getValue().handle(req);
            }
        }
        String lower = req.path.toLowerCase();
        if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return new Raw("image/png", png(req.path));
        }
        String key = req.param("ctl") + "/" + req.param("act");
        Route r = ROUTES.get(key);
        if (r == null) {
            log("no route for " + req.method + " " + req.host + req.path + " " + key);
            return envelope("404", "no route " + key, "");
        }
        synchronized (KmServer.class) {
            return r.handle(req);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** key=value pairs; '+' stays a plus (the app's Base64 values carry it), %XX is decoded. */
    static void parseQuery(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) throws Exception {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    static void parseMultipart(Request req, String boundary) {
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain solid-colour PNG, its colour taken from the path, for every image the app loads. */
    static byte[] png(String path) throws Exception {
        int size = 64, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
