/*
 * Exercises the common view, colour, snackbar and status-bar helpers under Robolectric, with each
 * test building its own activity and views. The binding test builds the same three-child layout
 * several times and checks which Holder fields the helper fills. It then reuses the field map the
 * helper returned for a second holder and for the activity form. The gradient test checks the ends
 * of a 100-entry colour list and indexes outside it. The snackbar test calls the helper first with
 * no view and then with a content frame, and drains the main looper before reading the bar's
 * layout.
 */
package com.quamevan.player.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** A holder as the app writes them: one annotated field, the others bound by name. */
    static class Holder {
        /**
         * The field's name differs from the id it should get, so only the annotation can link this
         * field to its view.
         */
        @BindView(R.id.tv_toolba_title)
        TextView title;
        /**
         * This name matches the id of the TextView that layout() adds, so it can only be bound by
         * name.
         */
        TextView loading_text;
        /**
         * This name is a real id, but that view is an ImageButton, which cannot be assigned to a
         * TextView field, so the field must stay null.
         */
        TextView imgbt_back;
        TextView no_such_view_id;
    }

    /**
     * Builds a fresh root whose three children carry the ids of the Holder names. A new root is
     * made per holder so that each assertSame can tell which root a view came from.
     */
    private static LinearLayout layout(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(R.id.tv_toolba_title);
        TextView text = new TextView(activity);
        text.setId(R.id.loading_text);
        ImageButton back = new ImageButton(activity);
        back.setId(R.id.imgbt_back);
        root.addView(title);
        root.addView(text);
        root.addView(back);
        return root;
    }

    @Test
    public void bindViewsByAnnotationAndByNameSkippingOthers() {
        // setup() takes the activity through create, start and resume, so it can serve as a
        // Context and take a content view later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = layout(activity);
        Holder first = new Holder();
        // The returned SparseArray is the field lookup found for Holder. It is kept for the
        // three-argument form below.
        SparseArray<Field> fields = ViewUtils.bindViews(root, first);
        assertSame(root.findViewById(R.id.tv_toolba_title), first.title);
        assertSame(root.findViewById(R.id.loading_text), first.loading_text);
        // an ImageButton does not go into a TextView field; a name that is no id is left alone
        assertNull(first.imgbt_back);
        assertNull(first.no_such_view_id);

        // later holders reuse the fields found for the first
        LinearLayout other = layout(activity);
        Holder second = new Holder();
        // Given the cached fields, the bind must still resolve views in the new root rather than
        // in the first one.
        ViewUtils.bindViews(other, second, fields);
        assertSame(other.findViewById(R.id.loading_text), second.loading_text);

        // the activity form looks in the content view
        activity.setContentView(layout(activity));
        Holder third = new Holder();
        ViewUtils.bindViews(activity, third);
        assertSame(activity.findViewById(R.id.tv_toolba_title), third.title);

        // A ContextThemeWrapper around the activity must unwrap to that same instance. The
        // application context wraps no activity and gives null.
        assertSame(activity, ViewUtils.getActivityFromContext(new ContextThemeWrapper(activity, 0)));
        assertNull(ViewUtils.getActivityFromContext(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void gradientRunsFromFirstToLastStopAndClampsTheIndex() {
        int[] stops = {Color.GREEN, Color.YELLOW, Color.RED};
        // The list asks for 100 colours across three stops, and its size must equal the count
        // asked for.
        List<Integer> colors = ColorUtil.getLineGradientColors(stops, 100);
        assertEquals(100, colors.size());
        assertEquals(Color.GREEN, ColorUtil.getColor(colors, 0));
        // Index 99 is the last entry and must land exactly on the final stop.
        assertEquals(Color.RED, ColorUtil.getColor(colors, 99));
        // a score of 10 gives index 100: the last colour, not an exception
        assertEquals(Color.RED, ColorUtil.getColor(colors, 100));
        // A negative index is clamped to the first colour, the mirror of the over-range case
        // above.
        assertEquals(Color.GREEN, ColorUtil.getColor(colors, -1));
    }

    @Test
    public void snackbarWithoutViewIsSkippedAndAddedViewJoinsTheRow() {
        // Both calls get a null view, and the test only requires that they return without
        // throwing. The colour, add-view and show calls that follow must also pass with no bar
        // made.
        SnackbarUtil.showLongSnackBar(null, "gone", SnackbarUtil.Warning);
        SnackbarUtil.ShortSnackbar(null, "gone", SnackbarUtil.Info);
        SnackbarUtil.setSnackBarColor(SnackbarUtil.blue);
        SnackbarUtil.SnackBarAddView(R.layout.snackbar_addview, 1);
        SnackbarUtil.show();

        // Only create() runs here, and the theme is set before the content view. This is because
        // Snackbar inflation checks for an AppCompat-based theme.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        // SnackBarAddView and show take no bar argument, so they act on the bar this call leaves
        // in the helper.
        Snackbar snackbar = SnackbarUtil.ShortSnackbar(content, "cached", SnackbarUtil.Info);
        SnackbarUtil.SnackBarAddView(R.layout.snackbar_addview, 1);
        SnackbarUtil.show();
        // Showing a Snackbar is posted through the main looper, and idling runs it so that the
        // layout read and isShownOrQueued see the result.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of the bar's view is the row. Since index 1 was passed to SnackBarAddView, the
        // inflated ImageView must sit at position 1 of that row.
        ViewGroup row = (ViewGroup) ((ViewGroup) snackbar.getView()).getChildAt(0);
        assertTrue(row.getChildAt(1) instanceof ImageView);
        assertTrue(snackbar.isShownOrQueued());
    }

    @Test
    public void statusBarOffsetIsAddedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View top = new View(activity);
        content.addView(top, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(content);
        // Two offset calls target the same view, and the assertion below shows the top margin
        // gains one status-bar height, not two.
        StatusBarUtil.setTranslucentForImageViewInFragment(activity, 25, top);
        StatusBarUtil.setTransparentForImageViewInFragment(activity, top);
        assertEquals(StatusBarUtil.getStatusBarHeight(activity),
                ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
    }
}
