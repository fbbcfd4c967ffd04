/*
 * Robolectric test that starts HomeActivity, switches the home pager to the page holding a
 * NovelFragment, and checks that the fragment's WebView loaded the expected channel URL with
 * JavaScript on. It then detaches the fragment and, with its view gone, fires the WebView client's
 * page-finished callback and a connectivity broadcast. After that it checks that network images
 * are still not blocked. Idling the main looper after each step lets the pager, fragment and
 * broadcast work that is queued there run before the assertions read state.
 */
package com.quamevan.player.discovery.novel;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.quamevan.player.R;
import com.quamevan.player.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NovelFragmentTest {

    @Test
    public void novelTabLoadsItsPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the pager's page of the novel tab becomes the one shown
        ViewPager pager = activity.findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        NovelFragment novel = null;
        // Stops at the first NovelFragment found; setCurrentItem with smoothScroll false switches
        // pages at once, so no scroll animation is left pending.
        for (int i = 0; i < pages.getCount() && novel == null; i++) {
            if (pages.getItem(i) instanceof NovelFragment) {
                novel = (NovelFragment) pages.getItem(i);
                pager.setCurrentItem(i, false);
            }
        }
        assertNotNull(novel);
        // Without this idle the page switch and view creation would still be queued, and
        // novel.getView() could be null.
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = novel.getView().findViewById(R.id.wv_novel);
        assertEquals("https://novel.example/?channel_id=CHANNEL_ID", shadowOf(page).getLastLoadedUrl());
        // scripts on for the page
        assertEquals(true, page.getSettings().getJavaScriptEnabled());

        // the page's view goes: the load ending after it shows the page's images, a network change
        // reaches nothing of it
        novel.getFragmentManager().beginTransaction().detach(novel).commitNow();
        // The client the fragment registered is called directly with the last loaded URL, as a
        // load ending after the detach would call it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, page.getSettings().getBlockNetworkImage());
    }
}
