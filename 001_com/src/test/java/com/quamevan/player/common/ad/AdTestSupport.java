package com.quamevan.player.common.ad;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quamevan.player.common.ad.util.AdManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the ad tests share: the stand-in server with its ad settings and order, a screen to show
 * ads on, and waiting for the ads' network and timers.
 */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /**
     * The server with its ad settings fetched, and the given ad order saved and applied, as a
     * start after the one that saved it does. The settings are the server's own data unless the
     * test class sets others before its tests start (the app's start fetches them too, in the
     * background).
     */
    public static StubServer start(String... order) throws Exception {
        StubServer server = StubServer.ensureStarted();
        StringBuilder json = new StringBuilder("{\"code\":0,\"order\":[");
        for (int i = 0; i < order.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(order[i]).append("\"}");
        }
        AdManager.initAdState();
        AdManager.saveAdOrder(new Gson().fromJson(json.append("]}").toString(), AdOrder.class), AdManager.AD_ORDER);
        AdManager.applyAdOrder();
        return server;
    }

    /** A screen with an empty frame for the ad. */
    static FrameLayout frame() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /** Runs the main thread while waiting, at most 10 s, for the condition. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The server's reports of the ads' tracking URLs of this kind and SDK. */
    public static List<Map<String, String>> tracked(StubServer server, String kind, String sdk) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> report : server.reports("adtrack")) {
            if (kind.equals(report.get("kind")) && sdk.equals(report.get("sdk"))) {
                result.add(report);
            }
        }
        return result;
    }
}
