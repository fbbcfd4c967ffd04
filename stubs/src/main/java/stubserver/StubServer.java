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
import java.util.concurrent.ExecutorService;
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
    /** When set, the contact list (me area) answers 503, as a server that is down. */
    public volatile boolean contactsDown = false;
    /** When set, the bundled data's version check (api.example) answers 503, as a server that is down. */
    public volatile boolean dataCheckDown = false;
    /** When set, the share settings (app.example) answer 503, as a server that is down. */
    public volatile boolean shareSettingsDown = false;
    /** The play screen's sites: the plug-in's source, its media and the film comments. */
    public final PlayStub play = new PlayStub();
    /** The plug-in app code that get_version offers; 0 offers nothing newer than the bundled one. */
    public volatile int pluginAppCode = Integer.getInteger("stub.plugin.appcode", 0);
    public volatile File pluginJar = new File(projectDir(), "002_extractor/target/plugins_dex.jar");
    /** When set, the plug-in is announced with a wrong md5. */
    public volatile boolean brokenPluginMd5 = false;
    public final AtomicInteger pluginDownloads = new AtomicInteger();
    /** How often the film data archive was downloaded. */
    public final AtomicInteger dbDownloads = new AtomicInteger();
    /** The XPand task server (com.ixtario.task): its task list, APK, time and reports. */
    public final IxtarioTaskStub xpandTasks = new IxtarioTaskStub(reports::add);

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(threads());
        server.start();
        StubTls.start(this::handle);
    }

    /**
     * The threads that answer: a failure in one is printed, and doesn't reach the app's crash
     * handler, which would end the JVM.
     */
    static ExecutorService threads() {
        return Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setUncaughtExceptionHandler((t, e) -> e.printStackTrace());
            return thread;
        });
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
            if (dataCheckDown && host.equals("api.example")) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, versionCheck(parseInt(query.get("db_version"))));
            }
        } else if (host.equals("recommend.videoapp.example") && path.equals("/gsbtools/get_version")) {
            String md5 = brokenPluginMd5 ? "00000000000000000000000000000000" : md5(pluginJar);
            sendJson(ex, "{\"appcode\":" + pluginAppCode + ",\"url\":\"http://recommend.videoapp.example/gsbtools/plugins/plugins_dex.jar\",\"md5\":\"" + md5 + "\"}");
        } else if (host.equals("recommend.videoapp.example") && path.equals("/gsbtools/plugins/plugins_dex.jar")) {
            pluginDownloads.incrementAndGet();
            sendFile(ex, pluginJar);
        } else if (host.equals("updates.example") && path.equals("/api/scrapy_update.json")) {
            sendJson(ex, "{\"current_version\":" + currentVersion() + ",\"versions\":[]}");
        } else if (host.equals("updates.example") && path.startsWith("/db/")) {
            dbDownloads.incrementAndGet();
            sendFile(ex, dbArchive);
        } else if (host.equals("api.player.example") && path.equals("/v1/player/settings")) {
            sendJson(ex, "{\"allow_play\":" + allowPlay + ",\"code\":0,\"msg\":\"\",\"remote_ip\":\"127.0.0.1\"}");
        } else if ((host.equals("media.videoapp.example") && path.startsWith("/dl/"))
                || (host.equals("files.example") && path.startsWith("/movies/"))) {
            downloadMedia(ex, path, query);
        } else if (host.equals("api.player.example") && path.equals("/v1/player/promote_app")) {
            sendSearchData(ex, "promote_app.json");
        } else if (host.equals("files.example") || host.equals("contacts.example") || host.equals("app.example")) {
            handleMe(ex, host, path);
        } else if (host.equals("tj.videoapp.example") && path.startsWith("/gm202/report/wm/video/")) {
            Map<String, String> report = parseForm(new String(body, StandardCharsets.UTF_8));
            report.put("_path", path.substring("/gm202/report/wm/video/".length()));
            reports.add(report);
            sendJson(ex, "{\"code\":0,\"msg\":\"OK\"}");
        } else if (IxtarioTaskStub.answers(host, path)) {
            xpandTasks.handle(ex, path, body);
        } else if (ads.handles(host, path)) {
            ads.answer(ex, host, path, query, body);
        } else if (PlayStub.answers(host)) {
            play.handle(ex, host, path, query, body);
        } else if (host.equals("live.videoapp.example")) {
            live(ex, path);
        } else if (host.equals("api.yilan.example") && path.equals("/user/uid")) {
            sendJson(ex, yilanUid(query.get("udid")));
        } else {
            send(ex, 404, "text/plain", ("no such resource: " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Yilan API's users: each device (udid) and the numeric uid it was given. */
    private final Map<String, Integer> yilanUids = new LinkedHashMap<>();

    /** The device's uid, a new one on its first request, as {"retcode":0,"uid":"N"}. */
    private synchronized String yilanUid(String udid) {
        if (udid == null || udid.isEmpty()) {
            return "{\"retcode\":400,\"uid\":null}";
        }
        Integer uid = yilanUids.computeIfAbsent(udid, device -> 10001 + yilanUids.size());
        return "{\"retcode\":0,\"uid\":\"" + uid + "\"}";
    }

    /** The live playlists and segments asked for, paths in order, for the tests to read. */
    public final List<String> livePlays = Collections.synchronizedList(new ArrayList<>());

    /**
     * The live page's server (data under stubserver/live): the channel list /channels.json, a
     * channel's sources /streams/{channelId}.json, and the sources themselves under /live/hls/:
     * every playlist there plays the same short program (hls/live.m3u8), save offline.m3u8, a source
     * that is off the air (404); its segments segN.ts are N+1 packets of MPEG-TS padding.
     */
    private void live(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/live/")) {
            livePlays.add(path);
        }
        byte[] data = null;
        String type = "application/json; charset=utf-8";
        if (path.equals("/channels.json") || path.matches("/streams/[A-Za-z0-9_-]+\\.json")) {
            data = liveData("/stubserver/live" + path);
        } else if (path.matches("/live/hls/[A-Za-z0-9_-]+\\.m3u8") && !path.equals("/live/hls/offline.m3u8")) {
            data = liveData("/stubserver/live/hls/live.m3u8");
            type = "application/vnd.apple.mpegurl";
        } else if (path.matches("/live/hls/seg[0-9]\\.ts")) {
            data = new byte[188 * (path.charAt("/live/hls/seg".length()) - '0' + 1)];
            for (int i = 0; i < data.length; i += 188) {
                data[i] = 0x47;
                data[i + 1] = 0x1f;
                data[i + 2] = (byte) 0xff;
                data[i + 3] = 0x10;
            }
            type = "video/mp2t";
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no such resource: live.videoapp.example" + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static byte[] liveData(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    /**
     * Media for the download engine (download area), all made up on the fly:
     * /dl/film.mp4 one file of 384 KiB, and so is each /movies/NAME.mp4 of files.example (the
     * bundled data's download source); /dl/hls/index.m3u8 a playlist of four segments seg0.ts to
     * seg3.ts (64 KiB each) given by relative URIs; other names under /dl/ are 404. Byte ranges
     * ("Range: bytes=N-") are answered with 206, or 416 past the end. The query kbps=N sends the
     * body at about N KiB per second; on the playlist, blank=1 leaves a blank line between its
     * header and its segments, as many playlists have.
     */
    private void downloadMedia(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        byte[] body;
        String type = "video/mp4";
        if (path.equals("/dl/film.mp4") || path.matches("/movies/[A-Za-z0-9_-]+\\.mp4")) {
            body = mediaBytes(path, 384 * 1024, new byte[]{0, 0, 0, 0x20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        } else if (path.equals("/dl/hls/index.m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
            if ("1".equals(query.get("blank"))) {
                m3u8.append('\n');
            }
            for (int i = 0; i < 4; i++) {
                m3u8.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            }
            body = m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (path.matches("/dl/hls/seg[0-3]\\.ts")) {
            body = mediaBytes(path, 64 * 1024, new byte[]{0x47});
            type = "video/mp2t";
        } else {
            send(ex, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            int to = range.endsWith("-") ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.substring(range.indexOf('-') + 1)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        sendPaced(ex, from > 0 || range != null ? 206 : 200, type, body, parseInt(query.get("kbps")));
    }

    /** Made-up media bytes: the header, then a pattern that depends on the path and position. */
    static byte[] mediaBytes(String path, int size, byte[] header) {
        byte[] bytes = new byte[size];
        int seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) ((i * 31 + seed) >>> 3);
        }
        System.arraycopy(header, 0, bytes, 0, header.length);
        return bytes;
    }

    /**
     * The search screens' data, from stubserver/search/ of the resources.
     */
    private void sendSearchData(HttpExchange ex, String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/search/" + name)) {
            if (in == null) {
                send(ex, 404, "text/plain", ("no such data: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendJson(ex, new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /**
     * The me area's pages (files under stubserver/me/): the QQ-group contact list on files.example
     * and contacts.example (503 while contactsDown), and on app.example the help pages, the page
     * the app's share links to and the share settings (503 while shareSettingsDown).
     */
    private void handleMe(HttpExchange ex, String host, String path) throws IOException {
        String name = null;
        String type = "text/html; charset=utf-8";
        if (path.equals("/contact/contact_qq_group.json") && !host.equals("app.example")) {
            if (contactsDown) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            name = "contact_qq_group.json";
            type = "application/json; charset=utf-8";
        } else if (host.equals("app.example") && path.equals("/api/share_settings.json")) {
            if (shareSettingsDown) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            name = "share_settings.json";
            type = "application/json; charset=utf-8";
        } else if (host.equals("app.example") && (path.equals("/help/wmplayer_mobile_help.htm")
                || path.equals("/help/help_install_tv.html") || path.equals("/WMSuperPlayer_android_code.html"))) {
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        InputStream in = name == null ? null : StubServer.class.getResourceAsStream("/stubserver/me/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", ("no such resource: " + host + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream data = in) {
            send(ex, 200, type, readAll(data));
        }
    }

    /**
     * The version check: 200 with the update when db_version is older than the data held, else
     * 404 with the version held.
     */
    private String versionCheck(int clientVersion) throws IOException {
        if (clientVersion >= dbVersion || !dbArchive.isFile()) {
            return "{\"code\":404,\"msg\":\"no newer data\",\"version\":" + dbVersion + "}";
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
        sendPaced(ex, code, type, body, 0);
    }

    /**
     * Sends the body at about kbps KiB per second, or at once when kbps is 0.
     */
    static void sendPaced(HttpExchange ex, int code, String type, byte[] body, int kbps) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            int chunk = kbps > 0 ? kbps * 1024 / 20 : body.length;
            for (int off = 0; off < body.length; off += chunk) {
                out.write(body, off, Math.min(chunk, body.length - off));
                out.flush();
                if (kbps > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the client stopped reading: a paused or deleted download
        }
    }
}
