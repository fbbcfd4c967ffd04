/*
 * Drives the ControlPointWrap singleton against the renderer visible to the tests. start finds one
 * device named Living Room TV, stores it in DLNAContainer and posts a DeviceEvent. A later search
 * with no renderers drops that device and posts again. startPlay serves a local file over HTTP
 * until stopPlay is called. The singleton outlives each test, so setUp stops it, and tearDown
 * stops playback and the service and clears the dlna.renderers property that one test sets.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.app_clink.comm.DeviceEvent;

import org.cybergarage.upnp.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 41: the control point service that the start screen runs, and the embedded web server that
 * hands a local file to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPointWrapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Subscriber that records every DeviceEvent in the order posted; only the first test registers
     * it.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        // Other tests in this JVM may have left the control point running.
        ControlPointWrap.getInstance().stop();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        ControlPointWrap.getInstance().stopPlay();
        ControlPointWrap.getInstance().stop();
        System.clearProperty("dlna.renderers");
    }

    @Test
    public void startFindsTheRendererAndSearchDropsOneThatLeft() {
        EventBus.getDefault().register(events);
        ControlPointWrap wrap = ControlPointWrap.getInstance();

        // By the time start returns true the renderer has already been found, so the count is
        // checked without waiting.
        assertTrue(wrap.start());
        assertTrue(wrap.isStarted());
        assertEquals(1, DLNAContainer.getInstance().getCount());
        Device tv = DLNAContainer.getInstance().getDevice(0);
        assertEquals("Living Room TV", tv.getFriendlyName());
        assertEquals(1, events.got.size());
        // 1601 is the type of the event posted when the renderer appears, and its data is the very
        // Device stored in the container.
        assertEquals(1601, events.got.get(0).mMsgType);
        assertSame(tv, events.got.get(0).mMsgData);

        // An empty renderer list makes the next search find nothing, so the device already known
        // is removed and a 1602 event follows the 1601 one.
        System.setProperty("dlna.renderers", "");
        wrap.search();
        assertEquals(0, DLNAContainer.getInstance().getCount());
        assertEquals(1602, events.got.get(1).mMsgType);

        wrap.stop();
        assertFalse(wrap.isStarted());
    }

    @Test
    public void startPlayServesTheLocalFile() throws Exception {
        // The file name contains CJK characters and a space; the URL startPlay returns must still
        // fetch this file.
        File film = tmp.newFile("第1集 film.mp4");
        byte[] content = "not really a film".getBytes(StandardCharsets.UTF_8);
        Files.write(film.toPath(), content);

        // startPlay starts the embedded web server and returns an address on this host's IP and a
        // server port.
        String url = ControlPointWrap.getInstance().startPlay(film.getAbsolutePath());

        assertTrue(url, url.startsWith("http://" + ControlPointWrap.getLocalIPAddr() + ":"));
        assertTrue(ControlPointWrap.getInstance().isStartWebServer());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // Copies the whole response body so it can be compared byte for byte with what was
            // written.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            assertArrayEquals(content, out.toByteArray());
        }

        // stopPlay also shuts the embedded web server down.
        ControlPointWrap.getInstance().stopPlay();
        assertFalse(ControlPointWrap.getInstance().isStartWebServer());
    }

    public static class Events {
        final List<DeviceEvent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(DeviceEvent event) {
            got.add(event);
        }
    }
}
