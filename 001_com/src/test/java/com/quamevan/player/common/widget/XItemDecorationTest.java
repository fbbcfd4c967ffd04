/*
 * Checks the offsets and drawing of XItemDecoration in vertical, horizontal and grid lists. list
 * builds a RecyclerView of 600 by 1000 px with six items 100 px high, view type 3 at position 4,
 * and lays it out so the layout manager holds real child views. offsets then asks the decoration
 * for one position's Rect through getItemOffsets. The vertical test also draws the list into a
 * bitmap to check the divider and gap colours. The grid test checks entries by position and by
 * type against the general spacing.
 */
package com.quamevan.player.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XItemDecorationTest {

    /** Items 100 px high and as wide as the list; view type 3 at position 4, 0 elsewhere. */
    private static RecyclerView list(RecyclerView.LayoutManager layoutManager, XItemDecoration decoration) {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(decoration);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                // Every item fills the width and is 100 px high, so row edges fall at multiples of
                // 100 plus the decoration's offsets.
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemViewType(int position) {
                // Only position 4 has type 3, which the grid test targets with a type entry.
                return position == 4 ? 3 : 0;
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Measuring and laying out here creates the child views that findViewByPosition returns in
        // offsets.
        rv.layout(0, 0, 600, 1000);
        return rv;
    }

    private static Rect offsets(RecyclerView rv, XItemDecoration decoration, int position) {
        Rect out = new Rect();
        // findViewByPosition returns null for a position that is not laid out, so the tests only
        // ask for positions on screen.
        decoration.getItemOffsets(out, rv.getLayoutManager().findViewByPosition(position), rv, new RecyclerView.State());
        return out;
    }

    @Test
    public void verticalListGetsDividerAndGapBelowEachRow() {
        // The expected bottom offset of 3 is the 1 px divider plus the 2 px gap drawn below each
        // row.
        XItemDecoration decoration = new XItemDecoration(1, 1, 2, 0, Color.RED, Color.BLUE);
        RecyclerView rv = list(new LinearLayoutManager(RuntimeEnvironment.getApplication()), decoration);
        assertEquals(new Rect(0, 0, 0, 3), offsets(rv, decoration, 0));
        // The last row gets the same bottom offset as the first.
        assertEquals(new Rect(0, 0, 0, 3), offsets(rv, decoration, 5));

        // First row: 0..100, then the divider line (1 px) and the gap (2 px).
        Bitmap bitmap = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        rv.draw(new Canvas(bitmap));
        // Row 0 ends at y 100, so y 100 is the red divider and y 102 lies in the blue gap. y 104
        // is past those 3 px, inside the next item, which draws nothing, so the pixel stays 0.
        assertEquals(Color.RED, bitmap.getPixel(300, 100));
        assertEquals(Color.BLUE, bitmap.getPixel(300, 102));
        assertEquals(0, bitmap.getPixel(300, 104));
    }

    @Test
    public void horizontalListGetsGapRightOfEachItem() {
        // Only the fourth argument is nonzero, and the horizontal list turns it into an 8 px right
        // offset.
        XItemDecoration decoration = new XItemDecoration(0, 0, 0, 8, 0, 0);
        RecyclerView rv = list(new LinearLayoutManager(RuntimeEnvironment.getApplication(),
                LinearLayoutManager.HORIZONTAL, false), decoration);
        assertEquals(new Rect(0, 0, 8, 0), offsets(rv, decoration, 0));
    }

    @Test
    public void gridSpecialItemsAndLeftEdge() {
        // With six spans, positions 0 and 1 each fill a row and the rest take half a row, so 2 and
        // 3 share one row and 4 and 5 share the next.
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 6);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < 2 ? 6 : 3;
            }
        });
        // Positions 0 and 4 have their own entries and view type 3 has another; every other item
        // uses the general values, with the left gap turned on for the first column.
        XItemDecoration decoration = new XItemDecoration(1, 0, 8, 4, -1, -1)
                .setIfAddLeftStartDecoration(true)
                .addSpecialItem(new XItemDecoration.SpecialItem(10, 10, 10, 10, Color.GRAY), 0)
                .addSpecialItem(new XItemDecoration.SpecialItem(1, 2, 3, 4, -1), 4)
                .addTypeSpecialItem(new XItemDecoration.SpecialItem(0, 0, 4, 8, -1), 3);
        RecyclerView rv = list(grid, decoration);

        // The position entry sets all four sides for position 0.
        assertEquals(new Rect(10, 10, 10, 10), offsets(rv, decoration, 0));
        // Positions 2 and 3 share a row: only the first column gets the left gap.
        assertEquals(new Rect(4, 0, 4, 8), offsets(rv, decoration, 2));
        // Both items get right 4 and bottom 8, and the left gap of 4 appears only at the start of
        // the row.
        assertEquals(new Rect(0, 0, 4, 8), offsets(rv, decoration, 3));
        // Position 4 has both a position entry and a type entry: the position entry wins.
        assertEquals(new Rect(1, 2, 3, 4), offsets(rv, decoration, 4));
    }
}
