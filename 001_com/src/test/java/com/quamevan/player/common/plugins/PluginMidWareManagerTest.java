/*
 * Loads the page-parser plug-in through the companion of PluginMidWareManager and checks which
 * version ends up active, while fields on the stub server control what an update check finds.
 * setUp sets the server to offer no newer plug-in and a valid checksum, clears the loaded plug-in
 * and forces an update check, so each test starts from the bundled copy. The first test parses an
 * episode URL through the plug-in. The second offers a newer build with a wrong MD5 and expects
 * the bundled version to stay.
 */
package com.quamevan.player.common.plugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app loading its page-parser plug-in and parsing through it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMidWareManagerTest {

    private static final int BUNDLED_VERSION = 48;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        // An app code of 0 is below BUNDLED_VERSION, so the server offers nothing newer.
        server.pluginAppCode = 0;
        server.brokenPluginMd5 = false;
        // Clearing the plug-in and forcing an update check makes the next loadPluginInJar consult
        // the server again in every test.
        PluginMidWareManager.Companion.setPlugin(null);
        PluginMidWareManager.Companion.forceUpdate();
    }

    @Test
    public void startLoadsTheBundledPluginAndParsesAFilmPage() {
        assertEquals(0, PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false));
        assertEquals(BUNDLED_VERSION, PluginMidWareManager.Companion.getPluginVersionCode());

        // an episode page of the bundled data's "dxys" source
        NewVideoInfo info = PluginMidWareManager.Companion.pluginParse("http://dxys.example/movie/id/2001/index/1", "dxys", false);
        assertNotNull(info);
        assertEquals(0, info.getCode());
        assertFalse(info.getResult().isEmpty());
        NewVideoInfoResult first = info.getResult().get(0);
        assertFalse(first.getPlaylink().isEmpty());
        assertNotNull(first.getQuality());
        assertNotNull(PluginMidWareManager.Companion.filterQuality(info));
    }

    @Test
    public void newerPluginWithAWrongMd5FallsBackToTheBundledOne() {
        server.pluginAppCode = BUNDLED_VERSION + 1;
        server.brokenPluginMd5 = true;
        int downloads = server.pluginDownloads.get();

        assertEquals(0, PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false));
        // The download count rising shows that the newer file was fetched before its checksum was
        // rejected and the bundled version kept.
        assertTrue(server.pluginDownloads.get() > downloads);
        assertEquals(BUNDLED_VERSION, PluginMidWareManager.Companion.getPluginVersionCode());
    }
}
