/*
 * Robolectric tests that start the home activity on the bundled film data and check its bottom
 * tabs, toolbar, channel tabs and the recommend feed's pages. setUp installs the data, builds the
 * activity, picks the recommend fragment out of the activity's fragments and waits until its
 * channel tab row has five tabs. currentPage then finds the fragment the recommend pager is
 * showing, and each test reads the texts of that page's view. Every test runs on a 360dp by 2000dp
 * screen fixed by the class's config.
 */
package com.quamevan.player.recommend;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.filter.BrowseTests;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.quamevan.player.filter.BrowseTests.texts;
import static com.quamevan.player.filter.BrowseTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's recommend page on the bundled film data: the chosen feed with its banner, one tab per
 * channel, and a channel's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeRecommendTest {

    /**
     * Set in setUp before every test; the toolbar and tab views are looked up on this activity.
     */
    private HomeActivity home;
    /**
     * Stays null if no attached fragment is a HomeRecBaseFragment, and currentPage then fails on
     * getView.
     */
    private HomeRecBaseFragment recommend;
    /**
     * The channel tab row of the recommend fragment, read by both tests by index.
     */
    private TabLayout tabs;

    @Before
    public void setUp() throws Exception {
        // Runs before buildActivity, so the data is in place when the home screen is created.
        BrowseTests.installBundledFilms();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // If several fragments matched, the loop would keep the last one.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeRecBaseFragment) {
                recommend = (HomeRecBaseFragment) page;
            }
        }
        tabs = home.findViewById(R.id.home_rec_tab_top);
        // Five tabs, the chosen feed plus the other four names listed in the first test.
        waitFor("the channel tabs", () -> tabs.getTabCount() == 5);
    }

    private View currentPage() {
        ViewPager pager = recommend.getView().findViewById(R.id.home_recommend_container);
        // The tag has the form FragmentPagerAdapter gives the fragments it adds:
        // "android:switcher:", the pager's id and the page index; a page not yet created yields
        // null.
        Fragment page = recommend.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    @Test
    public void homeShowsTheChosenFeedWithItsBannerAndOneTabPerChannel() throws Exception {
        TabLayout pages = home.findViewById(R.id.home_tabs);
        // Index 0 and 1 of the bottom tab row, separate from the channel row in tabs.
        assertEquals("首页", pages.getTabAt(0).getText().toString());
        assertEquals("频道", pages.getTabAt(1).getText().toString());
        String[] names = {"精选", "电影", "电视剧", "综艺", "动漫"};
        for (int i = 0; i < names.length; i++) {
            // Order counts: the i-th channel tab must carry the i-th name.
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // the toolbar follows the download engine's count of downloads in progress
        TextView downloads = home.findViewById(R.id.home_toolbar_download_count);
        // Posted sticky, so a subscriber that registers after the post still gets it; the second
        // argument 3 is the count the badge must show.
        EventBus.getDefault().postSticky(new DownloadTaskEvent(1035, 3));
        waitFor("the download count", () -> downloads.getVisibility() == View.VISIBLE);
        assertEquals("3", downloads.getText().toString());
        // A count of 0 must hide the badge entirely (GONE, not INVISIBLE).
        EventBus.getDefault().postSticky(new DownloadTaskEvent(1035, 0));
        waitFor("no download count", () -> downloads.getVisibility() == View.GONE);
        // its download and play-history buttons open the download centre and play history
        home.findViewById(R.id.home_toolbar_download).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check after the
        // second click sees only the history intent.
        assertEquals(UtilBase.getDownloadHistoryActivityClass().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_toolbar_history).performClick();
        assertEquals(UtilBase.getPlayHistoryActivityClass().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // channel headers with their films, and the banner's first slide
        waitFor("the chosen feed", () -> texts(currentPage()).containsAll(asList(
                "电影", "长街追击", "电视剧", "长安夜话", "星海迷航", "迷失在星海深处的归途")));
    }

    @Test
    public void aChannelTabShowsItsFilmsByCategory() throws Exception {
        // Index 1 is the second name in the first test's list.
        tabs.getTabAt(1).select();
        // Waits, since the selected channel's page fills after the tab switch; the texts are
        // category names and titles from that channel.
        waitFor("the film channel's categories", () -> texts(currentPage()).containsAll(asList(
                "动作", "喜剧", "科幻", "笑口常开", "雨季来信")));

    }
}
