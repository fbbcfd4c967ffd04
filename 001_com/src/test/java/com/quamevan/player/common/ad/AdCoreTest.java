/*
 * Tests the ad core: it parses the server's settings JSON into AdInfo defaults, round-trips a
 * parcel, saves and reads settings and order, and tries plugin loading. It also covers the
 * report's timing maths, the OkHttp helper against a loopback HTTP server, and a controller's
 * show-and-close sequence. The class setup puts SETTINGS on the stub server before the app's start
 * fetches it, and the teardown resets the server. The last test installs a fake container holder
 * in the controller's static holder list and clears that list before and after.
 */
package com.quamevan.player.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdContainerHolder;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.common.ad.util.AdReportInfo;
import com.quamevan.player.common.utils.HttpUtilForJava;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {

    /**
     * Play sets every field. Pause sets only enable and a minimum version of 57. Exit only turns
     * itself off, so it exercises the defaults.
     */
    private static final String SETTINGS = "{\"code\":0,\"ad_states\":{"
            + "\"ad_play_open\":{\"enable\":true,\"app_minver\":50,\"app_maxver\":60,\"percent\":100,"
            + "\"interval\":600000,\"period\":5000,\"extra\":{\"interval\":\"3\"}},"
            + "\"ad_pause_open\":{\"enable\":true,\"app_minver\":57},"
            + "\"ad_exit_open\":{\"enable\":false}}}";

    /**
     * The app's start fetches the settings in the background, from the stand-in server when it
     * runs: let it answer these, set before the tests' app starts.
     */
    @BeforeClass
    public static void serverSettings() throws Exception {
        // ensureStarted returns the shared server, and ads.settings is the body it gives the app's
        // settings request.
        StubServer.ensureStarted().ads.settings = SETTINGS;
    }

    @AfterClass
    public static void serverData() throws Exception {
        // reset puts the server's ad data back, so later test classes do not get these settings.
        StubServer.ensureStarted().ads.reset();
    }

    private static AdManager.AdvertiseOpenState parse() {
        // Gson maps the JSON straight onto the settings class, so these checks cover only the
        // field mapping and its defaults.
        return new Gson().fromJson(SETTINGS, AdManager.AdvertiseOpenState.class);
    }

    @Test
    public void settingsParseWithDefaults() {
        AdManager.AdvertiseOpenState state = parse();
        AdInfo play = state.getAd_states().get(AdManager.AD_TYPE_PLAY);
        assertTrue(play.isEnable());
        assertEquals(50, play.getApp_minver());
        assertEquals(60, play.getApp_maxver());
        assertEquals(600000L, play.getInterval());
        assertEquals(5000L, play.getPeriod());
        // Extra values are kept as strings, since "3" is quoted in the JSON.
        assertEquals("3", play.getExtra().get("interval"));

        AdInfo exit = state.getAd_states().get(AdManager.AD_TYPE_EXIT);
        assertFalse(exit.isEnable());
        // Exit's JSON has only enable, so these asserts pin the AdInfo defaults: minimum version
        // 0, maximum Integer.MAX_VALUE, percent 100 and no extra.
        assertEquals(0, exit.getApp_minver());
        assertEquals(Integer.MAX_VALUE, exit.getApp_maxver());
        assertEquals(100, exit.getPercent());
        assertNull(exit.getExtra());
    }

    @Test
    public void parcelRoundTrip() {
        AdInfo play = parse().getAd_states().get(AdManager.AD_TYPE_PLAY);
        // The type is not in the JSON, so it is set by hand to make the round trip cover it too.
        play.setType(AdManager.AD_TYPE_PLAY);
        Parcel parcel = Parcel.obtain();
        play.writeToParcel(parcel, 0);
        // The read position is rewound to the start. Otherwise createFromParcel would begin at the
        // end of what was written.
        parcel.setDataPosition(0);
        AdInfo copy = AdInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Comparing the Gson forms checks every serialized field at once instead of relying on
        // AdInfo's equals.
        assertEquals(new Gson().toJson(play), new Gson().toJson(copy));
    }

    @Test
    public void savedSettingsDecideTheSlots() {
        Map<String, AdInfo> states = parse().getAd_states();
        for (String key : states.keySet()) {
            // Each AdInfo is saved under its map key, which is the slot name that isEnable and
            // getAdInfo look up.
            AdManager.saveAdInfo(states.get(key), key);
        }
        Map<String, AdInfo> read = AdManager.readAllAdInfo();
        assertNotNull(read);
        // Play and pause both carry enable true, so at least one slot is on.
        assertTrue(AdManager.hasAdEnable(read));
        // The manifest's version code is 56.
        assertTrue(AdManager.isEnable(AdManager.AD_TYPE_PLAY));
        // The JSON holds no type, yet the type read back must equal the slot key it was saved
        // under.
        assertEquals(AdManager.AD_TYPE_PLAY, AdManager.getAdInfo(AdManager.AD_TYPE_PLAY).getType());
        // Pause is enabled, but its minimum of 57 is one above the version 56, so the version gate
        // turns it off. Play's range of 50 to 60 holds 56.
        assertFalse(AdManager.isEnable(AdManager.AD_TYPE_PAUSE));
        assertFalse(AdManager.isEnable(AdManager.AD_TYPE_EXIT));
    }

    @Test
    public void adOrderSavedAndRead() {
        AdOrder order = new Gson().fromJson("{\"code\":0,\"order\":[{\"name\":\"b\"},{\"name\":\"a\"}]}", AdOrder.class);
        // Not under AD_ORDER: the app's start saves the server's order there meanwhile.
        AdManager.saveAdOrder(order, "AdOrderTest");
        AdOrder read = AdManager.readAdOrder("AdOrderTest");
        // The order read back keeps list order, b before a, and is not sorted by name.
        assertEquals(2, read.getOrder().size());
        assertEquals("b", read.getOrder().get(0).getName());
        assertEquals("a", read.getOrder().get(1).getName());
    }

    @Test
    public void pluginAbsentIsNotLoaded() {
        // The first loadAD fails with nothing installed. The install from a missing file fails
        // too, and the second loadAD shows that the failed install left nothing loadable.
        assertFalse(AdUtil.Companion.loadAD());
        assertFalse(AdUtil.Companion.installAD(RuntimeEnvironment.getApplication().getFilesDir() + "/none.jar"));
        assertFalse(AdUtil.Companion.loadAD());
    }

    @Test
    public void reportMapMeasuresFromShowTime() {
        AdReportInfo info = new AdReportInfo();
        // A fresh report has no map yet.
        assertNull(info.getMap());
        // Each duration is measured from showTime: 1300 − 1000 = 300, 1500 − 1000 = 500 and 6500 −
        // 1000 = 5000. The two taps count as 2, and a report with no failure gives an empty
        // message.
        info.showTime = 1000;
        info.adRequestDuration = 1300;
        info.adStartDuration = 1500;
        info.adDuration = 6500;
        info.addAdTapTimes(1);
        info.addAdTapTimes(1);
        Map<String, Object> map = info.getMap();
        assertEquals(300L, map.get("ad_request_duration"));
        assertEquals(500L, map.get("ad_start_duration"));
        assertEquals(5000L, map.get("ad_duration"));
        assertEquals(2, map.get("ad_tap_times"));
        assertEquals("", map.get("ad_failed_msg"));
    }

    @Test
    public void askByOkHttpOnLoopback() throws Exception {
        // Port 0 lets the system choose a free loopback port, which getAddress reads back for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/s.json", exchange -> {
            byte[] body = SETTINGS.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, so the client reads exactly
            // SETTINGS.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Response response = HttpUtilForJava.askByOkHttp("http://127.0.0.1:" + server.getAddress().getPort() + "/s.json");
            assertNotNull(response);
            assertTrue(response.isSuccessful());
            assertEquals(SETTINGS, response.body().string());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
        // Input that is not a URL gives null rather than an exception.
        assertNull(HttpUtilForJava.askByOkHttp("not a url"));
    }

    /** A container that shows at once and records what happens to it. */
    static class FakeContainer extends AdContainer {
        /**
         * The calls list records the order of create, open and close, so the test can check their
         * sequence.
         */
        final List<String> calls = new ArrayList<>();

        FakeContainer(AdInfo adInfo) {
            super(adInfo);
        }

        @Override
        public String getSdkName() {
            return "fake";
        }

        @Override
        public String getSdkVer() {
            return "1";
        }

        @Override
        public boolean initPlugin() {
            return true;
        }

        @Override
        public boolean createPreAdContainer(Context context) {
            calls.add("create");
            return true;
        }

        @Override
        public void open() {
            calls.add("open");
        }

        @Override
        public void close() {
            calls.add("close");
        }
    }

    static class Ctr extends AdBaseController {
        int created;
        int closed;

        @Override
        public boolean createAdContainer(Context context, AdContainer ad) {
            // Delegates to createPreAdContainer, so the fake's "create" entry marks when the
            // controller creates the container.
            return ad.createPreAdContainer(context);
        }

        @Override
        public String getAdType() {
            // This type has no entry in SETTINGS.
            return "ad_unconfigured";
        }

        @Override
        public void onLayoutChanged(ViewGroup view, int width, int height) {
        }

        @Override
        protected void onAdFailed(Throwable throwable) {
        }

        @Override
        protected void onAdCreated(AdContainer ad, ViewGroup viewGroup, Object... arg) {
            // The counters let the test check how many times each callback ran.
            created++;
        }

        @Override
        protected void onAdClosed() {
            closed++;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    }

    @Test
    public void controllerShowsAndClosesOnce() {
        final FakeContainer container = new FakeContainer(null);
        // Clearing first leaves this test's holder as the only source of containers.
        AdBaseController.Companion.clearReservedAdSetting();
        AdBaseController.Companion.addReservedAdContainerHolder(new AdContainerHolder() {
            @Override
            public void onAppCreate(Application application) {
            }

            @Override
            public void onAppAttachBaseContext(Application application, Context base) {
            }

            @Override
            public void exit() {
            }

            @Override
            public AdContainer instanceAdContainer(OnAdDisplayListener listener, AdInfo adInfo) {
                // The controller's listener is set on the single fake container, which is the same
                // instance showAd must return.
                container.setOnAdDisplayListener(listener);
                return container;
            }
        });
        Ctr ctr = new Ctr();
        Context context = RuntimeEnvironment.getApplication();
        Object shown = ctr.showAd(context, new FrameLayout(context), null);
        assertSame(container, shown);
        assertEquals(1, ctr.created);
        // The container must be created before it is opened.
        assertTrue(container.calls.indexOf("create") < container.calls.indexOf("open"));
        // With one setting, showAd first closes whatever ran before.
        int closedBefore = ctr.closed;
        // The close event arrives through doSomething, followed by closeAd. A rise of exactly one
        // shows the two together close the ad only once.
        ctr.doSomething("onAdClosed");
        ctr.closeAd(0);
        assertEquals(closedBefore + 1, ctr.closed);
        // exit and a second clear keep the fake holder out of later tests.
        AdBaseController.Companion.exit();
        AdBaseController.Companion.clearReservedAdSetting();
    }
}
