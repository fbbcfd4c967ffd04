package com.quamevan.player.common.ad;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.ad.yungao.YunGHolder;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.common.ad.controller.RecLItemAdCtr;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
 * The ads among list items (jobs 42, 45-47): the recommendation list's from ByteDance, a film
 * list's from iFLYTEK, the small-video list's from YunGao; each one's show and tap are reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ListItemAdTest {

    @Test
    public void byteDanceRecommendItem() throws Exception {
        StubServer server = AdTestSupport.start("ByteDance");
        FrameLayout item = AdTestSupport.frame();
        int shows = tracked(server, "show", "bytedance").size();
        int clicks = tracked(server, "click", "bytedance").size();
        List<String> events = new ArrayList<>();
        RecLItemAdCtr ctr = new RecLItemAdCtr();
        assertTrue(ctr.isEnable());
        ctr.showAd(item.getContext(), item, (action, args) -> events.add(action));

        waitFor("the ad's title", () -> {
            TextView title = item.findViewById(R.id.ad_title);
            return title != null && "Stand-in ByteDance ad".contentEquals(title.getText());
        });
        waitFor("the show report", () -> tracked(server, "show", "bytedance").size() == shows + 1);
        item.getChildAt(0).performClick();
        waitFor("the click report", () -> tracked(server, "click", "bytedance").size() == clicks + 1);
        assertFalse(events.contains("onAdFailed"));
    }

    @Test
    public void iflytekFilmListItem() throws Exception {
        StubServer server = AdTestSupport.start("IFLY");
        FrameLayout item = AdTestSupport.frame();
        int shows = tracked(server, "show", "ifly").size();
        int clicks = tracked(server, "click", "ifly").size();
        List<String> events = new ArrayList<>();
        FilterListAdCtr ctr = new FilterListAdCtr();
        ctr.setAdType(AdManager.AD_TYPE_FILMLIST);
        ctr.setAdCallback((action, args) -> events.add(action));
        assertTrue(ctr.isEnable());
        ctr.showAd(item.getContext(), item, false, (action, args) -> null);

        waitFor("the ad's picture", () -> {
            ImageView img = item.findViewById(R.id.ad_img);
            return img != null && img.getDrawable() != null;
        });
        waitFor("the show report", () -> tracked(server, "show", "ifly").size() == shows + 1);
        item.getChildAt(0).performClick();
        waitFor("the click report", () -> tracked(server, "click", "ifly").size() == clicks + 1);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals("http://ads.stub.example/landing/ifly", landing.getDataString());

        ctr.closeAd(0);
        assertTrue(events.contains("onClosed"));
        assertEquals(0, item.getChildCount());
    }

    @Test
    public void yunGaoSmallVideoItem() throws Exception {
        StubServer server = AdTestSupport.start("YunGao");
        FrameLayout item = AdTestSupport.frame();
        int shows = tracked(server, "show", "yungao").size();
        List<String> events = new ArrayList<>();
        AdContainer container = new YunGHolder().instanceAdContainer((action, args) -> events.add(action),
                AdManager.getAdInfo(AdManager.AD_TYPE_SMALL_VIDEO));
        assertTrue(container.createSVItemAdContainer(item.getContext()));
        container.setParentView(item);

        waitFor("the ad's title", () -> {
            TextView title = item.findViewById(R.id.ad_title);
            return title != null && "Stand-in YunGao ad".contentEquals(title.getText());
        });
        waitFor("the show report", () -> tracked(server, "show", "yungao").size() == shows + 1);
        assertTrue(events.contains("onAdDisplay"));
    }
}
