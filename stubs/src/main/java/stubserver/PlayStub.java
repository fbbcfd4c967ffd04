package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's part for playing a film (StubServer routes these hosts here):
 * <ul>
 * <li>api.dxys.live, the site of the plug-in's Dxys extractor: POST /app//user/v1/getSecret gives
 * {"code":0,"datas":SECRET}; POST /app//movie/v1/detailInfo takes the Base64 of the AES-CBC
 * encrypted request (key and IV the extractor's "YOUR_AES_KEY_16B"), whose "secret" must be
 * SECRET, and answers the film's "param.movieID" with {"code":0,"datas":{"movieCategory",
 * "movieInfo":{"movieSubsets":[{"rank":n,"playInfo":[{"playURL","videoFormat"}]}]}}}: one subset
 * per episode, each with an HLS playlist ("m3u8") and a plain file ("mp4") of media.videoapp.example.
 * The films are those of play/dxys.json, any other id being its "default".</li>
 * <li>media.videoapp.example: /media/FILM/EPISODE/index.m3u8 (an HLS playlist of SEGMENTS segments
 * seg0.ts ...), their segments, and /media/FILM/EPISODE/video.mp4; Range requests get 206; the
 * segments and files are sent at about -Dstub.media.kbps KiB per second when that is set.</li>
 * <li>comment.videoapp.example, the film comments of Douban (the app's DouBanSdk): GET
 * /douban/subject_search?q=NAME gives the subjects of play/douban.json whose title holds NAME;
 * GET /douban/subject/ID/interests?order_by=hot|time&amp;start&amp;count gives that subject's comments,
 * the most voted or the newest first.</li>
 * <li>www.video-share.example, the short links of the cache screen's share: GET /share.php?url=B64
 * (the Base64 of a film's page URL) answers a short link of that URL as plain text.</li>
 * </ul>
 * Tests may set detailInfoError to make detailInfo fail with that code.
 */
public class PlayStub {
    static final String DXYS_HOST = "api.dxys.live";
    static final String MEDIA_HOST = "media.videoapp.example";
    static final String COMMENT_HOST = "comment.videoapp.example";
    static final String SHARE_HOST = "www.video-share.example";

    private static final byte[] KEY_AND_IV = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final int SEGMENTS = 3;
    private static final int SEGMENT_SECONDS = 10;
    private static final int SEGMENT_BYTES = 188 * 64;
    private static final int FILE_BYTES = 64 * 1024;
    private static final Pattern MEDIA_PATH = Pattern.compile("^/media/(\\d+)/(\\d+)/(index\\.m3u8|seg(\\d+)\\.ts|video\\.mp4)$");
    private static final Pattern INTERESTS_PATH = Pattern.compile("^/douban/subject/([^/]+)/interests$");

    private final JsonObject dxys = load("dxys.json");
    private final JsonObject douban = load("douban.json");

    /**
     * When set, detailInfo answers {"code": detailInfoError} instead of the film.
     */
    public volatile Integer detailInfoError = null;

    /** The pace of the media's segments and files in KiB per second; 0 sends them at once. */
    public volatile int mediaKbps = Integer.getInteger("stub.media.kbps", 0);

    static boolean answers(String host) {
        return DXYS_HOST.equals(host) || MEDIA_HOST.equals(host) || COMMENT_HOST.equals(host) || SHARE_HOST.equals(host);
    }

    void handle(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body) throws IOException {
        if (DXYS_HOST.equals(host) && path.equals("/app//user/v1/getSecret")) {
            StubServer.sendJson(ex, "{\"code\":0,\"datas\":\"" + dxys.get("secret").getAsString() + "\"}");
        } else if (DXYS_HOST.equals(host) && path.equals("/app//movie/v1/detailInfo")) {
            StubServer.sendJson(ex, detailInfo(body));
        } else if (MEDIA_HOST.equals(host) && MEDIA_PATH.matcher(path).matches()) {
            media(ex, MEDIA_PATH.matcher(path));
        } else if (COMMENT_HOST.equals(host) && path.equals("/douban/subject_search")) {
            StubServer.sendJson(ex, subjectSearch(query.get("q")));
        } else if (COMMENT_HOST.equals(host) && INTERESTS_PATH.matcher(path).matches()) {
            Matcher m = INTERESTS_PATH.matcher(path);
            m.matches();
            StubServer.sendJson(ex, interests(m.group(1), query));
        } else if (SHARE_HOST.equals(host) && path.equals("/share.php") && query.get("url") != null) {
            String pageUrl = new String(Base64.getUrlDecoder().decode(query.get("url")), StandardCharsets.UTF_8);
            String shortLink = "http://" + SHARE_HOST + "/s/" + Integer.toHexString(pageUrl.hashCode());
            StubServer.send(ex, 200, "text/plain", shortLink.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 404, "text/plain", ("no such resource: " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String detailInfo(byte[] body) {
        JsonObject request;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY_AND_IV, "AES"), new IvParameterSpec(KEY_AND_IV));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()));
            request = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return "{\"code\":400,\"msg\":\"bad request\"}";
        }
        if (!request.has("secret") || !dxys.get("secret").getAsString().equals(request.get("secret").getAsString())) {
            return "{\"code\":401,\"msg\":\"bad secret\"}";
        }
        Integer error = detailInfoError;
        if (error != null) {
            return "{\"code\":" + error + ",\"msg\":\"movie unavailable\"}";
        }
        long movieId = request.getAsJsonObject("param").get("movieID").getAsLong();
        JsonObject movie = dxys.getAsJsonObject("movies").getAsJsonObject(String.valueOf(movieId));
        if (movie == null) {
            movie = dxys.getAsJsonObject("default");
        }
        JsonArray subsets = new JsonArray();
        for (int rank = 1; rank <= movie.get("episodes").getAsInt(); rank++) {
            String base = "http://" + MEDIA_HOST + "/media/" + movieId + "/" + rank + "/";
            JsonArray playInfo = new JsonArray();
            playInfo.add(playInfo(base + "index.m3u8", "m3u8"));
            playInfo.add(playInfo(base + "video.mp4", "mp4"));
            JsonObject subset = new JsonObject();
            subset.addProperty("rank", rank);
            subset.add("playInfo", playInfo);
            subsets.add(subset);
        }
        JsonObject movieInfo = new JsonObject();
        movieInfo.add("movieSubsets", subsets);
        JsonObject datas = new JsonObject();
        datas.addProperty("movieCategory", movie.get("category").getAsString());
        datas.add("movieInfo", movieInfo);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("datas", datas);
        return answer.toString();
    }

    private static JsonObject playInfo(String url, String format) {
        JsonObject info = new JsonObject();
        info.addProperty("playURL", url);
        info.addProperty("videoFormat", format);
        return info;
    }

    private void media(HttpExchange ex, Matcher m) throws IOException {
        m.matches();
        String file = m.group(3);
        if (file.equals("index.m3u8")) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                    + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < SEGMENTS; i++) {
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg").append(i).append(".ts\n");
            }
            playlist.append("#EXT-X-ENDLIST\n");
            StubServer.send(ex, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (m.group(4) != null) {
            if (Integer.parseInt(m.group(4)) >= SEGMENTS) {
                StubServer.send(ex, 404, "text/plain", "no such segment".getBytes(StandardCharsets.UTF_8));
            } else {
                sendRange(ex, "video/mp2t", filler(SEGMENT_BYTES, (byte) 0x47));
            }
        } else {
            sendRange(ex, "video/mp4", filler(FILE_BYTES, (byte) 0));
        }
    }

    /**
     * Media bytes: packets of 188 bytes starting with mark.
     */
    private static byte[] filler(int size, byte mark) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i += 188) {
            bytes[i] = mark;
        }
        return bytes;
    }

    /**
     * The whole body, or for "Range: bytes=A-B" (B optional) that part with 206.
     */
    private void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d+)-(\\d*)$").matcher(range.trim());
        if (m == null || !m.matches()) {
            StubServer.sendPaced(ex, 200, type, bytes, mediaKbps);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            StubServer.send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        StubServer.sendPaced(ex, 206, type, part, mediaKbps);
    }

    private String subjectSearch(String q) {
        JsonArray found = new JsonArray();
        if (q != null && !q.trim().isEmpty()) {
            for (JsonElement subject : douban.getAsJsonArray("subjects")) {
                if (subject.getAsJsonObject().get("title").getAsString().contains(q.trim())) {
                    found.add(subject);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("subjects", found);
        return answer.toString();
    }

    private String interests(String subjectId, Map<String, String> query) {
        JsonArray all = douban.getAsJsonObject("interests").getAsJsonArray(subjectId);
        List<JsonObject> items = new ArrayList<>();
        if (all != null) {
            for (JsonElement item : all) {
                items.add(item.getAsJsonObject());
            }
        }
        if ("time".equals(query.get("order_by"))) {
            items.sort(Comparator.comparing((JsonObject o) -> o.get("create_time").getAsString()).reversed());
        } else {
            items.sort(Comparator.comparingInt((JsonObject o) -> o.get("vote_count").getAsInt()).reversed());
        }
        int start = Math.max(0, StubServer.parseInt(query.get("start")));
        int count = query.containsKey("count") ? StubServer.parseInt(query.get("count")) : 20;
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && i < start + count; i++) {
            page.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", items.size());
        answer.add("interests", page);
        return answer.toString();
    }

    private static JsonObject load(String name) {
        InputStream in = PlayStub.class.getResourceAsStream("/stubserver/play/" + name);
        if (in == null) {
            throw new IllegalStateException("missing stubserver/play/" + name);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
