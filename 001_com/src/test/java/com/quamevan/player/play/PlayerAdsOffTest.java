/*
 * Checks that the play screen asks for no ad when the server turns off all five ad positions. The
 * settings are placed in StubServer in @BeforeClass so the application's start fetches them, and
 * @AfterClass resets them for classes that run later in the same JVM. The test waits until the
 * settings have been read and notes the count of "adreq" reports. It then plays and pauses a film
 * and expects both ad containers to be empty and the count unchanged.
 */
package com.quamevan.player.play;

import android.view.ViewGroup;

import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.ad.util.AdManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static com.quamevan.player.play.PlayTestSupport.SERIES_DXYS;
import static com.quamevan.player.play.PlayTestSupport.playing;
import static com.quamevan.player.play.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The play screen with the server's ad settings off, as the app's start fetched them: it asks for
 * no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsOffTest {
    private StubServer server;
    private ActivityController<VideoPlayActivity> screen;

    /** The server's answer, before the app's start asks for it. */
    @BeforeClass
    public static void settingsOff() throws Exception {
        // Each ad position, from open through complete, is set to enable false.
        StubServer.ensureStarted().ads.settings = "{\"code\":0,\"ad_states\":{\"ad_play_open\":{\"enable\":false},"
                + "\"ad_pause_open\":{\"enable\":false},\"ad_play_bref\":{\"enable\":false},"
                + "\"ad_related_open\":{\"enable\":false},\"ad_play_complete\":{\"enable\":false}}}";
    }

    @AfterClass
    public static void serverData() throws Exception {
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
    }

    @Test
    public void withTheSettingsOffNoAdIsAskedFor() throws Exception {
        // readAdInfo returns non-null only after the background fetch of the settings has been
        // stored.
        waitUntil("the ad settings", () -> AdManager.readAdInfo(AdManager.AD_TYPE_PLAY) != null, 10);
        int requests = server.reports("adreq").size();
        screen = PlayTestSupport.openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the film plays", () -> playing(activity), 30);
        // Pausing gives the pause ad its chance. The two idle seconds let any request it would
        // make arrive.
        activity.findViewById(R.id.mediacontroller_play_pause).performClick();
        PlayTestSupport.idle(2000);

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.video_play_ad_pre)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.video_play_ad_pause)).getChildCount());
        assertEquals(requests, server.reports("adreq").size());
    }
}
