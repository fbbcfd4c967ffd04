package com.quamevan.player.common.ad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quamevan.player.R;
import com.quamevan.player.common.ad.controller.VideoPauseAdCtr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.quamevan.player.common.ad.AdTestSupport.tracked;
import static com.quamevan.player.common.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ad over a paused film (jobs 12, 43): shown from the XPand server, its show reported, and
 * its close button hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseAdTest {

    @Test
    public void xpandPauseAdShowsAndCloses() throws Exception {
        StubServer server = AdTestSupport.start("XPand");
        FrameLayout frame = AdTestSupport.frame();
        int exposures = tracked(server, "ex", "xpand").size();
        List<String> events = new ArrayList<>();
        VideoPauseAdCtr ctr = new VideoPauseAdCtr();
        assertTrue(ctr.isEnable());
        ctr.resetReservedAdQueue();
        ctr.showAd(frame.getContext(), frame, (action, args) -> events.add(action));

        waitFor("the ad's picture", () -> {
            ImageView img = frame.findViewById(R.id.ad_img);
            return img != null && img.getDrawable() != null;
        });
        waitFor("the exposure report", () -> tracked(server, "ex", "xpand").size() == exposures + 1);

        frame.findViewById(R.id.ad_close).performClick();
        assertTrue(events.contains("onAdClosed"));
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());
    }
}
