/*
 * Drives the channel screens under Robolectric on the film database that installBundledFilms
 * writes before each case, with the screen set to 360dp by 2000dp. Fragments are either hosted in
 * a bare AppCompatActivity or, for the detail, run inside the real ChannelDetailActivity, built
 * from the intent its show method starts. Background loads are awaited with waitFor, which idles
 * the main looper between checks. The pages of a category ViewPager are found through the owning
 * fragment's child fragment manager. Assertions read shown texts, started intents and the sticky
 * ChannelEvent on the process-wide EventBus.
 */
package com.quamevan.player.filter;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quamevan.player.R;
import com.quamevan.player.activity.ChannelDetailActivity;
import com.quamevan.player.activity.FilterActivity;
import com.quamevan.player.filter.bt.BTChannelDetailFragment;
import com.quamevan.player.filter.channel.ChannelDetailFragment;
import com.quamevan.player.filter.channel.ChannelFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.quamevan.player.filter.BrowseTests.findText;
import static com.quamevan.player.filter.BrowseTests.texts;
import static com.quamevan.player.filter.BrowseTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel list, a channel's detail with its category pages, and the downloadable-films
 * variant, on the bundled film data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ChannelBrowseTest {

    /**
     * Runs before every case. Each case gets a fresh film session, and no sticky event is left
     * over from an earlier case, which the first case's ChannelEvent check depends on.
     */
    @Before
    public void setUp() {
        BrowseTests.installBundledFilms();
    }

    /**
     * Builds and resumes an empty activity and adds the fragment to its content view. commitNow
     * attaches the fragment and creates its view before this returns, so callers can look up views
     * such as the tab bar right away; a plain commit would wait for the looper.
     */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The view of the pager's current page among the fragment's children. */
    private static View currentPage(Fragment pagerOwner) {
        // Looks up the page fragment by the tag form "android:switcher:<pager id>:<position>",
        // which is how FragmentPagerAdapter names the pages it adds. If the page isn't made yet
        // the result is null, texts(null) gives an empty list, and waitFor keeps polling.
        ViewPager pager = pagerOwner.getView().findViewById(R.id.home_recommend_container);
        Fragment page = pagerOwner.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    /**
     * Picks the first tab whose text equals the name exactly; contentEquals is needed because tab
     * text is a CharSequence. An unknown name fails the test with the name in the message.
     */
    private static void selectTab(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    @Test
    public void channelListShowsChannelsWithTheirCategoriesAndACategoryOpensTheDetail() throws Exception {
        AppCompatActivity activity = host(new ChannelFragment());
        final View root = activity.findViewById(android.R.id.content);
        // The channel rows come from a background load, so the test waits for one row title before
        // it reads the whole list.
        waitFor("the channel rows", () -> findText(root, "电视剧") != null);
        assertTrue(texts(root).containsAll(asList("频道", "电影", "院线热映", "动作", "喜剧", "科幻", "爱情")));

        findText(root, "喜剧").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing channel id fails this equality rather than
        // throwing.
        assertEquals(1L, detail.getLongExtra("channelId", 0));
        ChannelDetailFragment.ChannelEvent event = EventBus.getDefault().getStickyEvent(ChannelDetailFragment.ChannelEvent.class);
        // The clicked category travels as a sticky event, not as an extra. The value is boxed so
        // that assertEquals compares it with the Long field through equals.
        assertEquals(Long.valueOf(12), event.categoryID);
    }

    @Test
    public void channelDetailOpensOnTheCategoryPickedAndSwitchesCategories() throws Exception {
        // show only starts an intent. The intent is taken from the application's shadow and used
        // to build the activity, so the activity gets exactly the extras that show put in: channel
        // 1 and category 12.
        ChannelDetailActivity.show(RuntimeEnvironment.getApplication(), 1L, 12L, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        final Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        final TabLayout tabs = activity.findViewById(R.id.home_rec_tab_top);

        waitFor("the title and the category tabs", () -> findText(activity.findViewById(R.id.toolbar), "电影") != null
                && tabs.getTabCount() == 5);
        // With category 12 passed in, the tab already selected when the tabs appear must be the
        // comedy tab.
        assertEquals("喜剧", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        waitFor("the comedies", () -> texts(currentPage(detail)).containsAll(asList("笑口常开", "雨季来信", "长街追击")));

        selectTab(tabs, "科幻");
        waitFor("the science fiction", () -> texts(currentPage(detail)).containsAll(asList("星海迷航", "深空信号")));
        // Checks that switching tabs replaced the page content and did not add to it.
        assertFalse(texts(currentPage(detail)).contains("笑口常开"));

        activity.findViewById(R.id.imgbt_filter).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter button must hand the same channel id on to FilterActivity.
        assertEquals(1L, filter.getLongExtra("channelId", 0));
    }

    @Test
    public void downloadableChannelDetailListsOnlyFilmsToDownload() throws Exception {
        // Hosted with no arguments, so the fragment works from its own defaults: eight category
        // tabs and a "高清" label.
        final BTChannelDetailFragment bt = new BTChannelDetailFragment();
        AppCompatActivity activity = host(bt);
        final TabLayout tabs = activity.findViewById(R.id.home_rec_tab_top);
        waitFor("the categories of films and series", () -> tabs.getTabCount() == 8);
        assertTrue(texts(bt.getView()).contains("高清"));

        selectTab(tabs, "科幻");
        waitFor("the downloadable science fiction", () -> texts(currentPage(bt)).contains("深空信号"));
        // "深空信号" is listed here and "星海迷航" is not, even though both appear under the same category
        // on the channel detail above.
        assertFalse(texts(currentPage(bt)).contains("星海迷航"));
    }


}
