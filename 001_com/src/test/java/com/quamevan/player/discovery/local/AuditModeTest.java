/*
 * Checks that when the stub server disallows playing, the splash activity shows a guide whose
 * button leads to AuditActivity, which lists local video folders. It reuses putVideo, waitFor and
 * rows from LocalVideoListFragmentTest, and tearDown sets allowPlay back to true so later tests on
 * the shared server can play.
 */
package com.quamevan.player.discovery.local;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.R;
import com.quamevan.player.activity.AuditActivity;
import com.quamevan.player.activity.UpdateDBActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AuditModeTest {

    @After
    public void tearDown() throws Exception {
        StubServer.ensureStarted().allowPlay = true;
    }

    @Test
    public void noPlayShowsTheGuideLeadingToTheLocalVideos() throws Exception {
        StubServer.ensureStarted().allowPlay = false;
        // One video under Movies gives the audit list exactly one folder row.
        LocalVideoListFragmentTest.putVideo("Movies/first.mp4");

        UpdateDBActivity splash = Robolectric.buildActivity(UpdateDBActivity.class).setup().get();
        LocalVideoListFragmentTest.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("GUIDE") != null);
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.guide_open_local).performClick();

        // The click only records the intent it starts, so the audit activity is built from that
        // intent by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), next.getComponent().getClassName());
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, next).setup().get();
        RecyclerView list = audit.findViewById(R.id.lv_list);
        LocalVideoListFragmentTest.waitFor(() -> LocalVideoListFragmentTest.rows(list).equals(List.of("Movies")));
    }
}
