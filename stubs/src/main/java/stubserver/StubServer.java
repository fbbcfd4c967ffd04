package stubserver;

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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's own servers, which can't be had here. One HTTP server on this machine
 * answers every host name of stubs/hosts (handed to the JVM with -Djdk.net.hosts.file), on port
 * 80 unless -Dstub.port says otherwise, from its own data (stubs/src/main/resources/stubserver)
 * and from the request. It keeps every report it receives, for the tests to read.
 *
 * Film data: the version it holds (-Dstub.db.version, default 1 = the bundled data) with the
 * archive -Dstub.db.archive (default: the one the app's build makes); a client with an older
 * db_version is offered it with its real md5.
 */
public class StubServer {

    private static StubServer sInstance;

    private final HttpServer server;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public volatile int dbVersion = Integer.getInteger("stub.db.version", 1);
    public volatile File dbArchive = new File(System.getProperty("stub.db.archive",
            new File(projectDir(), "001_com/target/generated-res/raw/filmscrapy_db").getPath()));
    /** When set, the update is announced with a wrong md5. */
    public volatile boolean brokenMd5 = false;
    public volatile boolean allowPlay = true;
    /** The ad settings, order and ad servers, and what they answer. */
    public final StubAdServer ads = new StubAdServer(reports::add);
    /** How often the film data archive was downloaded. */
    public final AtomicInteger dbDownloads = new AtomicInteger();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        StubTls.start(this::handle);
    }

    /**
     * Starts the server once per JVM and returns it.
     */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (sInstance == null) {
            sInstance = new StubServer(Integer.getInteger("stub.port", 80));
        }
        return sInstance;
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("stub server on port " + Integer.getInteger("stub.port", 80));
    }

    /** The reports received on a path, e.g. "playurl", oldest first. */
    public List<Map<String, String>> reports(String path) {
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (reports) {
            for (Map<String, String> report : reports) {
                if (path.equals(report.get("_path"))) {
                    result.add(report);
                }
            }
        }
        return result;
    }

    static File projectDir() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        return new File(dir, "stubs").isDirectory() ? dir : dir.getParentFile();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            route(exchange, host, path, query, body);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.endsWith("/gsbtools/get_scrapyversion")) {
            sendJson(ex, versionCheck(parseInt(query.get("db_version"))));
        } else if (host.equals("updates.example") && path.equals("/api/scrapy_update.json")) {
            sendJson(ex, "{\"current_version\":" + currentVersion() + ",\"versions\":[]}");
        } else if (host.equals("updates.example") && path.startsWith("/db/")) {
            dbDownloads.incrementAndGet();
            sendFile(ex, dbArchive);
        } else if (host.equals("api.player.example") && path.equals("/v1/player/settings")) {
            sendJson(ex, "{\"allow_play\":" + allowPlay + ",\"code\":0,\"msg\":\"\",\"remote_ip\":\"127.0.0.1\"}");
        } else if (host.equals("tj.videoapp.example") && path.startsWith("/gm202/report/wm/video/")) {
            Map<String, String> report = parseForm(new String(body, StandardCharsets.UTF_8));
            report.put("_path", path.substring("/gm202/report/wm/video/".length()));
            reports.add(report);
            sendJson(ex, "{\"code\":0}");
        } else if (ads.handles(host, path)) {
            ads.answer(ex, host, path, query, body);
        } else {
            send(ex, 404, "text/plain", ("no such resource: " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The version check: 200 with the update when db_version is older than the data held, else
     * 404.
     */
    private String versionCheck(int clientVersion) throws IOException {
        if (clientVersion >= dbVersion || !dbArchive.isFile()) {
            return "{\"code\":404,\"msg\":\"no newer data\"}";
        }
        return currentVersion().replaceFirst("^\\{", "{\"code\":200,\"msg\":\"\",");
    }

    private String currentVersion() throws IOException {
        String md5 = brokenMd5 ? "00000000000000000000000000000000" : md5(dbArchive);
        return "{\"version\":" + dbVersion + ",\"min_app_ver\":1,\"updatemode\":\"all\",\"url\":\"http://updates.example/db/filmscrapy_"
                + dbVersion + ".7z\",\"md5\":\"" + md5 + "\"}";
    }

    static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
