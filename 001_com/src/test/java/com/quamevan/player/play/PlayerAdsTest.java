package com.quamevan.player.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.ad.util.CircleProgressBar;
import com.quamevan.player.common.ad.util.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
 * The ads of the play screen (jobs 12, 42, 43), as the app's start set them up: a film clicked
 * opens behind its pre-roll, which counts down before the film plays; pausing shows
 * the pause ad, and its close hides it. PlayerAdsOffTest: with the ad settings off.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    private StubServer server;
    private ActivityController<VideoPlayActivity> screen;

    /** Before the app, whose start fetches the ad settings and order. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted().ads.reset();
    }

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
        // the ad settings that the app's start fetches in the background; the order it applies is
        // its default one (an earlier start saves the server's): the pre-roll is ByteDance's, the
        // pause ad iFLYTEK's, the first with one
        waitUntil("the ad settings", () -> AdManager.hasAdEnable(AdManager.readAllAdInfo()), 10);
        int shows = tracked(server, "show", "bytedance").size();
        screen = PlayTestSupport.openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);

        ViewGroup pre = activity.findViewById(R.id.video_play_ad_pre);
        waitUntil("the pre-roll", () -> pictureShown(pre), 30);
        // (the brief's ad under the player, ByteDance too, reports its own)
        waitUntil("its exposure report", () -> tracked(server, "show", "bytedance").size() > shows, 10);
        assertFalse(playing(activity));
        CircleProgressBar progress = pre.findViewById(R.id.ad_delay_progress);
        waitUntil("a second counted down", () -> progress.getProgress() == 4, 10);
        // the film plays once it has counted down
        waitUntil("the film plays", () -> playing(activity), 30);
        assertEquals(View.GONE, pre.getVisibility());

        ViewGroup pause = activity.findViewById(R.id.video_play_ad_pause);
        int pauseShows = tracked(server, "show", "ifly").size();
        activity.findViewById(R.id.mediacontroller_play_pause).performClick();
        waitUntil("the pause ad", () -> pictureShown(pause), 30);
        waitUntil("its exposure report", () -> tracked(server, "show", "ifly").size() > pauseShows, 10);
        pause.findViewById(R.id.ad_close).performClick();
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertEquals(0, pause.getChildCount());
    }
}
