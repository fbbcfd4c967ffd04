package com.quamevan.player.common.ad;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quamevan.player.R;
import com.quamevan.player.ad.util.CircleProgressBar;
import com.quamevan.player.common.ad.controller.SplashAdCtr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.quamevan.player.common.ad.AdTestSupport.tracked;
import static com.quamevan.player.common.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad at the start (job 42/43): the settings turn it on, the order names XPand, whose server
 * gives the ad; its show and tap are reported, the skip closes it and the show is reported to TJ.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void xpandSplashShowsCountsDownAndSkips() throws Exception {
        StubServer server = AdTestSupport.start("XPand");
        FrameLayout frame = AdTestSupport.frame();
        List<String> events = new ArrayList<>();
        SplashAdCtr ctr = new SplashAdCtr();
        assertTrue(ctr.isEnable());

        int requests = server.reports("adreq").size();
        int exposures = tracked(server, "ex", "xpand").size();
        int clicks = tracked(server, "ck", "xpand").size();
        int tj = server.reports("ad").size();
        ctr.showAd(frame.getContext(), frame, (action, args) -> events.add(action));

        waitFor("the ad's picture", () -> {
            ImageView img = frame.findViewById(R.id.ad_img);
            return img != null && img.getDrawable() != null;
        });
        assertEquals(requests + 1, server.reports("adreq").size());
        waitFor("the exposure report", () -> tracked(server, "ex", "xpand").size() == exposures + 1);
        CircleProgressBar progress = frame.findViewById(R.id.ad_delay_progress);
        waitFor("the countdown", () -> progress.getProgress() < 5);

        frame.getChildAt(0).performClick();
        waitFor("the click report", () -> tracked(server, "ck", "xpand").size() == clicks + 1);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals("http://api.ixtario.com/adxhomeclient/landing/xpand", landing.getDataString());

        frame.findViewById(R.id.ad_skip).performClick();
        assertTrue(events.contains("onAdClosed"));
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());
        waitFor("the TJ report of the show", () -> server.reports("ad").size() > tj);
        String logs = server.reports("ad").get(server.reports("ad").size() - 1).get("logs");
        assertTrue(logs, logs.contains("\"ad_location\":1") && logs.contains("\"ad_sdk_name\":\"XPand\"")
                && logs.contains("\"ad_tap_times\":1"));
    }
}
