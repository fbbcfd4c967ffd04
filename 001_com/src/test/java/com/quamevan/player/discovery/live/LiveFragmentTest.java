/*
 * Runs HomeActivity on its live tab against the stub server and checks the category tabs, the
 * channel list, the fallback between streams and the channel picker. setUp reports an active Wi-Fi
 * network, starts the activity and switches the pager to the LiveFragment page. Each test waits
 * for the category tabs and the first page's rows through openCategoryPage before acting. Loads
 * are followed by polling with waitFor, which sleeps and idles the main looper. currentPage finds
 * the shown channel page from the pager's scroll position.
 */
package com.quamevan.player.discovery.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.play.widget.SuperPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live page against the stand-in live server (stubserver/live): 综合 holds 综合一台 and 综合二台
 * (fixed) and 综合三台 (to be added); 综合一台's first source is off the air.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveFragmentTest {
    private StubServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        // livePlays records each stream path the server serves; clearing it lets the fallback test
        // read its first two entries as this test's requests.
        server.livePlays.clear();
        // on Wi-Fi: no mobile-data confirmation
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // the live tab becomes the one shown
        ViewPager pager = activity.findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Every page is checked with getItem; setCurrentItem with false switches without
        // animation, so the page is current at once.
        for (int i = 0; i < pages.getCount(); i++) {
            if (pages.getItem(i) instanceof LiveFragment) {
                pager.setCurrentItem(i, false);
            }
        }
    }

    /**
     * The live page's actions go through one subject for every instance: the page of a test ends
     * with it, and the loads still running are let finish before the next test.
     */
    @After
    public void tearDown() throws InterruptedException {
        // After the activity is destroyed, the 500 ms sleep gives background loads time to post,
        // and idling runs what they posted before the next test.
        controller.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries 25 ms apart, about five seconds, idling the main looper each time so
        // posted results get delivered; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> channelNames(RecyclerView page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Only attached rows are read, and the tall screen from the Config qualifier lets a
            // page's whole list be attached.
            names.add(((TextView) page.getChildAt(i).findViewById(R.id.live_channel_name)).getText().toString());
        }
        return names;
    }

    private RecyclerView currentPage() {
        ViewPager pages = activity.findViewById(R.id.tv_sources_channel_pages);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // The page on screen is the one whose left edge equals the pager's scrollX; null is
            // returned while none matches.
            if (page instanceof RecyclerView && page.getLeft() == pages.getScrollX()) {
                return (RecyclerView) page;
            }
        }
        return null;
    }

    private void openCategoryPage() throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tv_sources_channels);
        // Three tabs means the categories have loaded, and the second wait needs the shown page to
        // have bound rows.
        waitFor(() -> tabs.getTabCount() == 3);
        waitFor(() -> currentPage() != null && currentPage().getChildCount() > 0);
    }

    @Test
    public void liveTabListsTheServersChannelsByCategory() throws Exception {
        openCategoryPage();
        TabLayout tabs = activity.findViewById(R.id.tv_sources_channels);
        assertEquals("综合", tabs.getTabAt(0).getText());
        assertEquals("体育", tabs.getTabAt(1).getText());
        assertEquals("影视", tabs.getTabAt(2).getText());
        // the channel not fixed is left out until added
        assertEquals(List.of("综合一台", "综合二台"), channelNames(currentPage()));
    }

    @Test
    public void channelPlaysItsFirstStreamThenTheNextOnError() throws Exception {
        openCategoryPage();
        // Clicking the first row starts that channel, and the player is then polled until it
        // plays.
        currentPage().getChildAt(0).performClick();
        SuperPlayer player = activity.findViewById(R.id.video_play_super_player);
        // videoView can still be null when the wait begins, hence the null check before isPlaying.
        waitFor(() -> player.videoView != null && player.videoView.isPlaying());
        // the first source (off the air) was tried first, then the second plays
        assertEquals(List.of("/live/hls/offline.m3u8", "/live/hls/zh1.m3u8"), server.livePlays.subList(0, 2));
        RecyclerView sources = activity.findViewById(R.id.tv_sources);
        // Both sources stay listed, the one that failed included.
        assertEquals(2, sources.getAdapter().getItemCount());
        // the source that plays is the highlighted one
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the source that is off the air; index 1 is the one playing.
        assertFalse(sources.getChildAt(0).isSelected());
        assertTrue(sources.getChildAt(1).isSelected());
    }

    @Test
    public void pickerAddsAndRemovesAChannel() throws Exception {
        openCategoryPage();
        // Each pick opens the picker, clicks the row's button and closes the picker; the change to
        // the page's list is then awaited.
        pick("综合三台", "添加");
        waitFor(() -> channelNames(currentPage()).contains("综合三台"));
        pick("综合三台", "移除");
        waitFor(() -> !channelNames(currentPage()).contains("综合三台"));
        // After the removal the page is back to the two fixed channels in the same order.
        assertEquals(List.of("综合一台", "综合二台"), channelNames(currentPage()));
    }

    private void pick(String channel, String button) throws InterruptedException {
        activity.findViewById(R.id.live_pick_btn).performClick();
        // The picker fragment must be tagged CHANNEL_PICKER, and its list must be attached with
        // rows before a row can be searched for.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CHANNEL_PICKER") != null
                && activity.findViewById(R.id.live_picker_list) != null
                && ((RecyclerView) activity.findViewById(R.id.live_picker_list)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(R.id.live_picker_list);
        View row = null;
        // Every attached row is compared by name and the last match is kept; with no match row
        // stays null and the next line throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.live_picker_channel_name);
            if (name != null && channel.contentEquals(name.getText())) {
                row = list.getChildAt(i);
            }
        }
        TextView pickButton = row.findViewById(R.id.live_picker_channel_btn);
        // The button's text must equal the expected label, so a pick with the wrong label fails
        // here instead of toggling the other way.
        assertEquals(button, pickButton.getText().toString());
        pickButton.performClick();
        // Closing is a separate click, and idling runs the dismissal.
        activity.findViewById(R.id.live_picker_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the pick button is back once the picker has closed
        waitFor(() -> activity.findViewById(R.id.live_pick_btn).getVisibility() == View.VISIBLE);
    }
}
