/*
 * Runs list-item ads end to end against the stub server on a very tall screen, so that many list
 * rows are laid out. Two tests drive whole screens, the home feed and the filtered film list, by
 * waiting for the ad view, tapping its clickable ancestor and waiting for the server's show and
 * click reports. The other two make a container straight from one network's holder, bind it to an
 * empty frame and wait for its title. One of those waits a second between loading and binding, to
 * cover an ad that loads before its item appears. Each test passes one network as the order and
 * counts reports before acting, so every check is relative to what the server already held.
 */
package com.quamevan.player.common.ad;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.FilterActivity;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.ad.bd.BDAdContainerHolder;
import com.quamevan.player.ad.yungao.YunGHolder;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.filter.BrowseTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.quamevan.player.common.ad.AdTestSupport.tracked;
import static com.quamevan.player.common.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads among list items (jobs 5, 9, 42, 45-47): home's recommendation feed shows ByteDance's,
 * the filtered film list iFLYTEK's, the small-video list YunGao's; each one's show and tap are
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class ListItemAdTest {

    /** Walks up from the view to the one that takes the taps. */
    private static View tappable(View view) {
        // Climbs parent by parent and needs some ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void byteDanceItemInHomeFeed() throws Exception {
        StubServer server = AdTestSupport.start("ByteDance");
        BrowseTests.installBundledFilms();
        // These counts are taken before the screen starts, so the waits below compare against
        // them.
        int shows = tracked(server, "show", "bytedance").size();
        int clicks = tracked(server, "click", "bytedance").size();
        // setup() creates, starts and resumes the activity, which starts the feed loading.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = home.get().getWindow().getDecorView();

        BrowseTests.waitFor("the feed's ad", () -> BrowseTests.findText(root, "Stand-in ByteDance ad") != null);
        // Any rise in shows is enough here, while the click check below wants exactly one more.
        waitFor("the show report", () -> tracked(server, "show", "bytedance").size() > shows);
        tappable(BrowseTests.findText(root, "Stand-in ByteDance ad")).performClick();
        waitFor("the click report", () -> tracked(server, "click", "bytedance").size() == clicks + 1);
        // Ends the activity's lifecycle once the checks pass.
        home.pause().stop().destroy();
    }

    @Test
    public void byteDanceFeedAdLoadedBeforeItsItemShowsWhenTheItemComes() throws Exception {
        AdTestSupport.start("ByteDance");
        FrameLayout item = AdTestSupport.frame();
        List<String> events = new ArrayList<>();
        // The listener lambda records each action name the container reports.
        AdContainer container = new BDAdContainerHolder().instanceAdContainer((action, args) -> events.add(action),
                AdManager.getAdInfo(AdManager.AD_TYPE_REC));
        assertTrue(container.createRecItemAdContainer(item.getContext()));
        // The deadline is 1000 ms from now. waitFor keeps idling the main looper meanwhile, so the
        // load runs while no parent view exists.
        long loaded = System.currentTimeMillis() + 1000;
        waitFor("the ad's load", () -> System.currentTimeMillis() > loaded);
        // Attaching the parent only after the load is the case under test.
        container.setParentView(item);

        waitFor("the ad's title", () -> {
            TextView title = item.findViewById(R.id.ad_title);
            return title != null && "Stand-in ByteDance ad".contentEquals(title.getText());
        });
        // The late binding must not be reported as a failure.
        assertFalse(events.contains("onAdFailed"));
    }

    @Test
    public void iflytekItemInFilteredFilms() throws Exception {
        StubServer server = AdTestSupport.start("IFLY");
        BrowseTests.installBundledFilms();
        int shows = tracked(server, "show", "ifly").size();
        int clicks = tracked(server, "click", "ifly").size();
        // The channelId extra of 1L selects the channel whose choices the screen lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("channelId", 1L);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        BrowseTests.waitFor("the choices", () -> BrowseTests.findText(activity.findViewById(R.id.recyclerview_all_types), "喜剧") != null);
        // Clicks the choice's clickable ancestor, then the view in the top right.
        tappable(BrowseTests.findText(activity.findViewById(R.id.recyclerview_all_types), "喜剧")).performClick();
        activity.findViewById(R.id.tv_top_right).performClick();

        View list = activity.findViewById(R.id.filter_recyclerView);
        // Both must hold at once: an ad image that has a drawable, and a film title from the
        // chosen filter in the same list.
        BrowseTests.waitFor("the ad above the comedies", () -> {
            ImageView img = list.findViewById(R.id.ad_img);
            return img != null && img.getDrawable() != null && BrowseTests.texts(list).contains("笑口常开");
        });
        // Exactly one new show is reported for the single ad.
        waitFor("the show report", () -> tracked(server, "show", "ifly").size() == shows + 1);
        tappable(list.findViewById(R.id.ad_img)).performClick();
        waitFor("the click report", () -> tracked(server, "click", "ifly").size() == clicks + 1);
        // The tap starts an activity, and its data must be the landing address the server's ad
        // carries.
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals("http://ads.stub.example/landing/ifly", landing.getDataString());
    }

    @Test
    public void yunGaoSmallVideoItem() throws Exception {
        StubServer server = AdTestSupport.start("YunGao");
        FrameLayout item = AdTestSupport.frame();
        int shows = tracked(server, "show", "yungao").size();
        List<String> events = new ArrayList<>();
        AdContainer container = new YunGHolder().instanceAdContainer((action, args) -> events.add(action),
                AdManager.getAdInfo(AdManager.AD_TYPE_SMALL_VIDEO));
        // Here the parent is set right after creation, with no wait in between, unlike the feed
        // test above.
        assertTrue(container.createSVItemAdContainer(item.getContext()));
        container.setParentView(item);

        waitFor("the ad's title", () -> {
            TextView title = item.findViewById(R.id.ad_title);
            return title != null && "Stand-in YunGao ad".contentEquals(title.getText());
        });
        waitFor("the show report", () -> tracked(server, "show", "yungao").size() == shows + 1);
        // The display event must also reach the listener, not only the server's report.
        assertTrue(events.contains("onAdDisplay"));
    }
}
