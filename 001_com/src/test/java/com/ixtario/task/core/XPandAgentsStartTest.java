/*
 * Reads what both XPand agents hold once Robolectric has created the application, with no setup of
 * its own. The test checks the app context, the resource package name, and several ids and
 * layouts, which must match the app's R. The task agent's file provider authority must resolve
 * through the package manager to XpandTaskFileProvider. The two agents must also report the same
 * authority.
 */
package com.ixtario.task.core;

import android.content.pm.ProviderInfo;

import com.ixtario.ad.core.XPandAdAgent;
import com.quamevan.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * The XPand SDKs as the app's start configures them (SuperPlayerAPP): both agents hold the app,
 * its package's ids and layouts found by name, and the APK provider the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class XPandAgentsStartTest {

    @Test
    public void appStartConfiguresBothAgents() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), XPandAdAgent.getAppContext());
        assertEquals("com.quamevan.player", XPandAdAgent.getResPkgName());
        // The casts unbox the getters' results, so assertEquals compares two ints.
        assertEquals(R.id.xpand_mcs_image, (int) XPandAdAgent.getMcsImage());
        assertEquals(R.id.xpand_ad_skip_delay_progress, (int) XPandAdAgent.getSkipDelayProgress());
        assertEquals(R.layout.xpand_act_web, (int) XPandAdAgent.getActWebLayout());

        assertSame(RuntimeEnvironment.getApplication(), XPandTaskAgent.getAppContext());
        assertEquals(R.id.xpand_task_title, XPandTaskAgent.getXpand_task_title());
        assertEquals(R.layout.xpand_item_normal_task, XPandTaskAgent.getXpand_item_normal_task());
        assertEquals(R.layout.xpand_toast, XPandTaskAgent.getXpand_toast());
        assertEquals(R.drawable.xpand_task_done_tip_bg, XPandTaskAgent.getXpand_task_done_tip_bg());

        // resolveContentProvider returns null when no provider declares the authority; the checks
        // that follow rely on a non-null result.
        ProviderInfo provider = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(XPandTaskAgent.getFileProviderAuth(), 0);
        assertNotNull(provider);
        assertEquals(XpandTaskFileProvider.class.getName(), provider.name);
        // Both agents must name one authority, so an APK shared by either SDK goes through the
        // same provider.
        assertEquals(XPandAdAgent.getFileProviderAuth(), XPandTaskAgent.getFileProviderAuth());
    }
}
