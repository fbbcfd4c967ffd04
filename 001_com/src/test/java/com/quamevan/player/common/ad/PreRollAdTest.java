package com.quamevan.player.common.ad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.ad.util.CircleProgressBar;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.controller.VideoPreAdCtr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.quamevan.player.common.ad.AdTestSupport.tracked;
import static com.quamevan.player.common.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ad before a film (jobs 12, 42): its countdown, its skip and its end. The film plays on
 * ("resumePlay") whichever way it ends; only an ad run to its end is recorded (ADS_ALL_COMPLETE).
 */
@RunWith(RobolectricTestRunner.class)
public class PreRollAdTest {

    private static List<String> show(VideoPreAdCtr ctr, FrameLayout frame) {
        List<String> events = new ArrayList<>();
        ctr.resetReservedAdQueue();
        ctr.showAd(frame.getContext(), frame, (action, args) -> events.add(action));
        return events;
    }

    @Test
    public void xpandPreRollCountsDownAndSkips() throws Exception {
        StubServer server = AdTestSupport.start("XPand");
        FrameLayout frame = AdTestSupport.frame();
        int exposures = tracked(server, "ex", "xpand").size();
        List<String> events = show(VideoPreAdCtr.instance(), frame);

        waitFor("the ad's picture", () -> {
            ImageView img = frame.findViewById(R.id.ad_img);
            return img != null && img.getDrawable() != null;
        });
        waitFor("the exposure report", () -> tracked(server, "ex", "xpand").size() == exposures + 1);
        CircleProgressBar progress = frame.findViewById(R.id.ad_delay_progress);
        assertEquals(5, progress.getMax());
        waitFor("a second counted down", () -> progress.getProgress() == 4);

        frame.findViewById(R.id.ad_skip).performClick();
        assertTrue(events.contains("resumePlay"));
        assertFalse(events.contains(AdBaseController.ADS_ALL_COMPLETE));
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void byteDancePreRollRunsToItsEnd() throws Exception {
        StubServer server = AdTestSupport.start("ByteDance");
        FrameLayout frame = AdTestSupport.frame();
        int shows = tracked(server, "show", "bytedance").size();
        List<String> events = show(VideoPreAdCtr.instance(), frame);

        waitFor("the ad's title", () -> {
            TextView title = frame.findViewById(R.id.ad_title);
            return title != null && "Stand-in ByteDance ad".contentEquals(title.getText());
        });
        waitFor("the show report", () -> tracked(server, "show", "bytedance").size() == shows + 1);
        waitFor("the end of the countdown", () -> events.contains("resumePlay"));
        assertTrue(events.indexOf(AdBaseController.ADS_ALL_COMPLETE) >= 0);
        assertTrue(events.indexOf(AdBaseController.ADS_ALL_COMPLETE) < events.indexOf("resumePlay"));
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void iflytekVideoPreRollPlaysAndIsSkipped() throws Exception {
        StubServer server = AdTestSupport.start("IFLY");
        FrameLayout frame = AdTestSupport.frame();
        int starts = tracked(server, "start", "ifly_video").size();
        List<String> events = show(VideoPreAdCtr.instance(), frame);

        waitFor("the video's start", () -> tracked(server, "start", "ifly_video").size() == starts + 1);
        TextView clock = frame.findViewById(R.id.tv_ad_clock);
        waitFor("the clock counting down", () -> "02".contentEquals(clock.getText()));

        frame.findViewById(com.iflytek.voiceads.sdk_jar.R.id.ifly_ad_skip).performClick();
        assertTrue(events.contains(AdBaseController.ADS_ALL_COMPLETE));
        assertTrue(events.contains("resumePlay"));
        assertEquals(View.GONE, frame.getVisibility());
    }
}
