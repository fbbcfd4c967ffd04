// The ad part of the stand-in server (StubServer): the app's ad settings (cdn.player.example
// .../ad_settings_{tv,hd,mobile}.json, .../audit/ad_settings_mobile.json) and ad order
// (api.player.example/v1/player/adc), the XPand ad server (api.ixtario.com/adxhomeclient/getad,
// gettime) and the iFLYTEK ad requests of the SDK stand-in (ads.stub.example/ifly/native, /video),
// the pictures of the ads (/img/NAME.png on both ad hosts) and their landing pages (/landing/...).
// It keeps what the ads report: each call of a tracking URL (/track/KIND on both ad hosts) as a
// report with _path "adtrack", "kind" and the query; each ad request as _path "adreq" with "sdk"
// (and "adid" for XPand). Answers come from stubserver/ads/*.json unless a test sets them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubAdServer {

    private static final Pattern SETTINGS_PATH = Pattern.compile("/api/(ad_1\\.5\\.6|audit)/ad_settings_(tv|hd|mobile)\\.json");
    private static final Pattern AD_ID = Pattern.compile("\"adid\"\\s*:\\s*\"([^\"]*)\"");
    private static final String XPAND_HOST = "api.ixtario.com";
    private static final String XPAND_PREFIX = "/adxhomeclient";
    private static final String ADS_HOST = "ads.stub.example";

    /** The ad settings to answer; null: stubserver/ads/ad_settings.json (every slot on). */
    public volatile String settings;
    /** The ad order to answer; null: stubserver/ads/ad_order.json. */
    public volatile String order;
    /** False: the XPand server and the iFLYTEK requests answer that there is no ad. */
    public volatile boolean fill = true;

    private final Consumer<Map<String, String>> keeper;

    StubAdServer(Consumer<Map<String, String>> keeper) {
        this.keeper = keeper;
    }

    /** Sets everything back to the data files. */
    public void reset() {
        settings = null;
        order = null;
        fill = true;
    }

    boolean handles(String host, String path) {
        return host.equals("cdn.player.example") && SETTINGS_PATH.matcher(path).matches()
                || host.equals("api.player.example") && path.equals("/v1/player/adc")
                || host.equals(XPAND_HOST) && path.startsWith(XPAND_PREFIX + "/")
                || host.equals(ADS_HOST);
    }

    void answer(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body) throws IOException {
        if (host.equals("cdn.player.example")) {
            StubServer.sendJson(ex, settings != null ? settings : data("ad_settings"));
            return;
        }
        if (host.equals("api.player.example")) {
            StubServer.sendJson(ex, order != null ? order : data("ad_order"));
            return;
        }
        String sub = host.equals(XPAND_HOST) ? path.substring(XPAND_PREFIX.length()) : path;
        if (host.equals(XPAND_HOST) && sub.equals("/gettime")) {
            StubServer.sendJson(ex, "{\"c\":0,\"t\":" + System.currentTimeMillis() / 1000 + "}");
        } else if (host.equals(XPAND_HOST) && sub.equals("/getad")) {
            Matcher adId = AD_ID.matcher(new String(body, StandardCharsets.UTF_8));
            keepRequest("xpand", adId.find() ? adId.group(1) : "");
            StubServer.sendJson(ex, fill ? data("xpand") : "{\"c\":204,\"d\":\"no ad\"}");
        } else if (host.equals(ADS_HOST) && (sub.equals("/ifly/native") || sub.equals("/ifly/video"))) {
            String name = sub.equals("/ifly/native") ? "ifly_native" : "ifly_video";
            keepRequest(name, null);
            StubServer.sendJson(ex, fill ? data(name) : "{\"rc\":70204}");
        } else if (sub.startsWith("/img/") && sub.endsWith(".png")) {
            StubServer.send(ex, 200, "image/png", picture(sub));
        } else if (sub.startsWith("/track/")) {
            Map<String, String> report = new LinkedHashMap<>(query);
            report.put("_path", "adtrack");
            report.put("_host", host);
            report.put("kind", sub.substring("/track/".length()));
            keeper.accept(report);
            StubServer.sendJson(ex, "{}");
        } else if (sub.startsWith("/landing/")) {
            StubServer.send(ex, 200, "text/html; charset=utf-8",
                    "<html><body>Stand-in ad landing page</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 404, "text/plain", ("no such resource: " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void keepRequest(String sdk, String adId) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("_path", "adreq");
        report.put("sdk", sdk);
        if (adId != null) {
            report.put("adid", adId);
        }
        keeper.accept(report);
    }

    static String data(String name) throws IOException {
        try (InputStream in = StubAdServer.class.getResourceAsStream("/stubserver/ads/" + name + ".json")) {
            if (in == null) {
                throw new IOException("no data file stubserver/ads/" + name + ".json");
            }
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A plain picture, coloured after its name. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (path.hashCode() & 0xbfbfbf));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
