package com.quamevan.player.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.ad.util.CircleProgressBar;
import com.quamevan.player.common.ad.AdTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static com.quamevan.player.common.ad.AdTestSupport.tracked;
import static com.quamevan.player.play.PlayTestSupport.SERIES_DXYS;
import static com.quamevan.player.play.PlayTestSupport.playing;
import static com.quamevan.player.play.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The ads of the play screen (jobs 12, 42, 43): a film clicked opens behind its pre-roll, which
 * counts down and is skipped before the film plays; pausing shows the pause ad, and its close
 * hides it. With the ad settings off the screen asks for no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    private StubServer server;
    private ActivityController<VideoPlayActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = PlayTestSupport.server();
        PlayTestSupport.useWifi();
        PlayTestSupport.installBundledFilms();
    }

    @After
    public void tearDown() {
        PlayTestSupport.close(screen);
        server.ads.reset();
    }

    private static boolean pictureShown(ViewGroup frame) {
        ImageView img = frame.findViewById(R.id.ad_img);
        return img != null && img.getDrawable() != null;
    }

    @Test
    public void theFilmPlaysAfterItsPreRollAndPausingShowsThePauseAd() throws Exception {
        AdTestSupport.start("XPand");
        int exposures = tracked(server, "ex", "xpand").size();
        screen = PlayTestSupport.openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);

        ViewGroup pre = activity.findViewById(R.id.video_play_ad_pre);
        waitUntil("the pre-roll", () -> pictureShown(pre), 30);
        waitUntil("its exposure report", () -> tracked(server, "ex", "xpand").size() == exposures + 1, 10);
        assertFalse(playing(activity));
        CircleProgressBar progress = pre.findViewById(R.id.ad_delay_progress);
        waitUntil("a second counted down", () -> progress.getProgress() == 4, 10);
        pre.findViewById(R.id.ad_skip).performClick();
        waitUntil("the film plays", () -> playing(activity), 30);
        assertEquals(View.GONE, pre.getVisibility());

        ViewGroup pause = activity.findViewById(R.id.video_play_ad_pause);
        activity.findViewById(R.id.mediacontroller_play_pause).performClick();
        waitUntil("the pause ad", () -> pictureShown(pause), 30);
        waitUntil("its exposure report", () -> tracked(server, "ex", "xpand").size() == exposures + 2, 10);
        pause.findViewById(R.id.ad_close).performClick();
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertEquals(0, pause.getChildCount());
    }

    @Test
    public void withTheSettingsOffNoAdIsAskedFor() throws Exception {
        server.ads.settings = "{\"code\":0,\"ad_states\":{\"ad_play_open\":{\"enable\":false},"
                + "\"ad_pause_open\":{\"enable\":false},\"ad_play_bref\":{\"enable\":false},"
                + "\"ad_related_open\":{\"enable\":false},\"ad_play_complete\":{\"enable\":false}}}";
        AdTestSupport.start("XPand", "ByteDance", "IFLY");
        int requests = server.reports("adreq").size();
        screen = PlayTestSupport.openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the film plays", () -> playing(activity), 30);
        activity.findViewById(R.id.mediacontroller_play_pause).performClick();
        PlayTestSupport.idle(2000);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.video_play_ad_pre)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.video_play_ad_pause)).getChildCount());
        assertEquals(requests, server.reports("adreq").size());
    }
}
