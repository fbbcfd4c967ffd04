/*
 * Drives one XPand ad from request to close against the local StubServer. The test builds a host
 * layout with the SDK's view ids and records every listener callback in events. It also counts the
 * server's exposure and click reports before it starts, so that each later wait can look for a new
 * report. Each step then waits on the main looper for its effect: load and bind, display, exposure
 * report, click and click report, and the landing activity. Finally it checks that closing the ad
 * empties the views the SDK filled.
 */
package com.ixtario.ad.util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtario.ad.core.ImageLoader;
import com.ixtario.ad.core.XPandAdCreator;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.core.XPandErr;
import com.ixtario.ad.core.XpandAdListener;
import com.ixtario.ad.ui.WebActivity;
import com.quamevan.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The XPand ad SDK against the stand-in XPand server: an ad loads, binds into the host's layout,
 * reports its exposure and click to its monitor URLs, opens its landing page in the SDK's
 * WebActivity, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {

    /**
     * Passed to create and expected back as the "adid" value of the server's latest adreq report.
     */
    private static final String SLOT = "8A1DB6BC0D1447D39AFF7BF5F0F9991F";

    @Test
    public void adLoadsBindsReportsAndCloses() throws Exception {
        StubServer server = StubServer.ensureStarted();
        // The server is shared by every test that calls ensureStarted, so its ad state is reset
        // for a fresh run.
        server.ads.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout ad = new LinearLayout(activity);
        ad.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        // The SDK finds the picture, title and close button by these ids, so the layout needs no
        // other wiring.
        image.setId(R.id.xpand_mcs_image);
        ad.addView(image, new LinearLayout.LayoutParams(320, 180));
        TextView title = new TextView(activity);
        title.setId(R.id.xpand_tcs_title);
        ad.addView(title);
        View close = new View(activity);
        close.setId(R.id.xpand_ad_close_btn);
        ad.addView(close, new LinearLayout.LayoutParams(40, 40));
        activity.setContentView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        List<String> events = new ArrayList<>();
        List<String> pictures = new ArrayList<>();
        // Records each requested picture URL and paints the view red, so that the close check can
        // tell whether the SDK replaced the drawable afterwards.
        ImageLoader loader = (adData, view, url, width, height, cache) -> {
            pictures.add(url);
            view.setImageDrawable(new ColorDrawable(Color.RED));
        };
        XPandAdCreator creator = new XPandAdCreator();
        XpandAdListener listener = new XpandAdListener() {
            @Override
            public void onADLoaded(XPandAdData adData) {
                events.add("loaded");
                // Binding is done inside onADLoaded, so the title and picture are filled only once
                // the ad data exists.
                creator.bindViewData(ad, true);
            }

            @Override
            public void onAdFailed(XPandErr err) {
                events.add("failed " + err);
            }

            @Override
            public void onAdDisplay() {
                events.add("display");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public boolean onAdClosed() {
                events.add("closed");
                return false;
            }
        };
        // The server keeps reports across tests, so these counts are the baseline that the later
        // waits must pass.
        int exposures = tracked(server, "ex").size();
        int clicks = tracked(server, "ck").size();
        creator.create(activity, SLOT, listener, loader);

        waitFor("the ad", () -> events.contains("loaded"));
        assertEquals(SLOT, last(server.reports("adreq")).get("adid"));
        assertEquals("Stand-in XPand ad", title.getText().toString());
        assertEquals("http://api.ixtario.com/adxhomeclient/img/xpand.png", pictures.get(0));
        // Robolectric draws no frames on its own, so each try dispatches a pre-draw pass until the
        // SDK reports the display.
        waitFor("the display", () -> {
            ad.getViewTreeObserver().dispatchOnPreDraw();
            return events.contains("display");
        });
        waitFor("the exposure report", () -> tracked(server, "ex").size() > exposures);

        ad.performClick();
        assertTrue(events.contains("clicked"));
        waitFor("the click report", () -> tracked(server, "ck").size() > clicks);
        // The click must have started WebActivity; that intent is used to build the activity and
        // check which URL its WebView loaded.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), landing.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, landing).setup().get();
        WebView browser = web.findViewById(R.id.xpand_web_browser);
        assertEquals("http://api.ixtario.com/adxhomeclient/landing/xpand", shadowOf(browser).getLastLoadedUrl());

        // onAdClosed returns false here. The checks after this step expect the title to be empty
        // and the red drawable to be gone.
        close.performClick();
        assertTrue(events.contains("closed"));
        assertEquals("", title.getText().toString());
        assertTrue(!(image.getDrawable() instanceof ColorDrawable));
        // The whole event list is the failure message, so a failed load shows the error the SDK
        // gave.
        assertTrue(events.toString(), !events.toString().contains("failed"));
    }

    /**
     * Keeps only the adtrack reports with the given kind ("ex" for exposure, "ck" for click) and
     * the sdk value "xpand".
     */
    private static List<Map<String, String>> tracked(StubServer server, String kind) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> report : server.reports("adtrack")) {
            if (kind.equals(report.get("kind")) && "xpand".equals(report.get("sdk"))) {
                result.add(report);
            }
        }
        return result;
    }

    private static Map<String, String> last(List<Map<String, String>> reports) {
        // Throws IndexOutOfBoundsException when the server holds no report of that kind.
        return reports.get(reports.size() - 1);
    }

    /** Runs the main thread while waiting, at most 20 s, for the condition. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 20_000_000_000 ns is the 20 s limit.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // The real sleep lets network threads move on, and the 20 ms of looper time runs the
            // callbacks they post to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
