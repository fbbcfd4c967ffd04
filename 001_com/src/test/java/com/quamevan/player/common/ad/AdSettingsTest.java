package com.quamevan.player.common.ad;

import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.common.ad.controller.RecLItemAdCtr;
import com.quamevan.player.common.ad.controller.VideoLivePreAdCtr;
import com.quamevan.player.common.ad.controller.VideoPauseAdCtr;
import com.quamevan.player.common.ad.controller.VideoPreAdCtr;
import com.quamevan.player.common.ad.util.AdManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The app's start and the ad settings (job 42): the ad networks are registered under the names
 * the order uses; the server's settings decide which slots ask for ads, and with them off none
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    private static final String SETTINGS_OFF = "{\"code\":0,\"ad_states\":{"
            + "\"ad_flash_open\":{\"enable\":false},\"ad_play_open\":{\"enable\":false},"
            + "\"ad_pause_open\":{\"enable\":false},\"ad_filmlist_open\":{\"enable\":false},"
            + "\"ad_exit_open\":{\"enable\":false},\"ad_search_open\":{\"enable\":false},"
            + "\"ad_related_open\":{\"enable\":false},\"ad_play_bref\":{\"enable\":false},"
            + "\"ad_rec_item\":{\"enable\":false},\"ad_play_complete\":{\"enable\":false},"
            + "\"ad_sv_item\":{\"enable\":false},\"ad_live_open\":{\"enable\":false}}}";

    /** Before the tests' app starts, which fetch the settings too. */
    @BeforeClass
    public static void settingsOff() throws Exception {
        StubServer.ensureStarted().ads.settings = SETTINGS_OFF;
    }

    @AfterClass
    public static void serverData() throws Exception {
        StubServer.ensureStarted().ads.reset();
    }

    @Test
    public void startRegistersTheNetworksOfTheOrder() throws Exception {
        StubServer server = AdTestSupport.start("XPand");
        assertEquals(Arrays.asList("ByteDance", "IFLY", "XPand", "YunGao"), Arrays.asList(AdManager.adMap.keySet().toArray()));
        // The server's own order, asked for by applyAdOrder, is the one the next start applies.
        AdManager.requestAdOrder();
        AdTestSupport.waitFor("the server's order", () -> {
            AdOrder order = AdManager.readAdOrder(AdManager.AD_ORDER);
            return order != null && order.getOrder().size() == 4;
        });
        assertEquals("ByteDance", AdManager.readAdOrder(AdManager.AD_ORDER).getOrder().get(0).getName());
    }

    @Test
    public void settingsOffAskForNoAd() throws Exception {
        StubServer server = AdTestSupport.start("XPand", "ByteDance", "IFLY");
        assertFalse(AdManager.hasAdEnable(AdManager.readAllAdInfo()));
        int requests = server.reports("adreq").size();
        for (AdBaseController ctr : new AdBaseController[]{new VideoPreAdCtr(), new VideoLivePreAdCtr(),
                new VideoPauseAdCtr(), new RecLItemAdCtr(), new FilterListAdCtr()}) {
            // The screens ask for an ad only when its slot is on.
            assertFalse(ctr.getAdType(), ctr.isEnable());
        }
        assertEquals(requests, server.reports("adreq").size());
    }
}
