/*
 * Builds FilterActivity for channel 1 on the bundled film data and waits until the region grid has
 * its choices. The test then taps a choice in the type grid and one in the region grid, and
 * presses the top-right button to run the filter. Results are read from the count label, the texts
 * of the result list, and the visibility of the empty view and the list's refresh layout.
 */
package com.quamevan.player.filter;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.quamevan.player.filter.BrowseTests.findText;
import static com.quamevan.player.filter.BrowseTests.texts;
import static com.quamevan.player.filter.BrowseTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screen of the film channel on the bundled data: a category and a region narrow the
 * list, and a region without films shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FilterScreenTest {

    /**
     * Rebuilt in setUp for every case, so the choices made in one case never carry into another.
     */
    private FilterActivity activity;

    @Before
    public void setUp() throws Exception {
        BrowseTests.installBundledFilms();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("channelId", 1L);
        activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // The grids fill only after the screen's load, so setUp waits for a region choice before
        // any case taps.
        waitFor("the choices", () -> findText(activity.findViewById(R.id.recyclerview_all_regions), "韩国") != null);
    }

    /** Clicks the choice with this text in one of the option grids. */
    private void choose(int grid, String text) {
        // Climbs from the matching text view up to the view whose parent is the RecyclerView,
        // meaning the item view, and clicks that. If no shown text matches, findText returns null
        // and the test ends with a NullPointerException.
        View cell = findText(activity.findViewById(grid), text);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
    }

    private void filter() {
        activity.findViewById(R.id.tv_top_right).performClick();
    }

    @Test
    public void categoryAndRegionNarrowTheListAndNoMatchShowsTheEmptyState() throws Exception {
        // The first text under the type grid is skipped. The next five must be the all choice
        // followed by the four categories, in this order.
        assertEquals(asList("全部", "动作", "喜剧", "科幻", "爱情"),
                texts(activity.findViewById(R.id.recyclerview_all_types)).subList(1, 6));
        choose(R.id.recyclerview_all_types, "喜剧");
        choose(R.id.recyclerview_all_regions, "香港");
        filter();
        final TextView count = activity.findViewById(R.id.tv_filter_count);
        final View list = activity.findViewById(R.id.filter_recyclerView);
        // The label has the form type/region(n部). Here one film matches, so the count is 1.
        waitFor("the Hong Kong comedies", () -> "喜剧/香港(1部)".contentEquals(count.getText())
                && texts(list).contains("笑口常开"));
        assertFalse(texts(list).contains("雨季来信"));

        activity.findViewById(R.id.tv_reset_filter).performClick();
        // the choices are laid out again before the next taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picks "全部" explicitly so the type choice no longer narrows the list after the reset.
        choose(R.id.recyclerview_all_types, "全部");
        choose(R.id.recyclerview_all_regions, "韩国");
        filter();
        waitFor("the empty state", () -> activity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        // When nothing matches, the empty view is shown and the list's refresh layout is removed
        // from the layout (GONE, not just hidden).
        assertEquals(View.GONE, activity.findViewById(R.id.filter_swipeRefreshLayout).getVisibility());
    }
}
