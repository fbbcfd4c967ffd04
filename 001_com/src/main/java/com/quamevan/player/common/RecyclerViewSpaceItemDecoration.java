/*
 * Puts a fixed space in pixels around each RecyclerView item by filling the offsets the layout
 * asks for. The four sides are set once in the constructor and are the same for every position.
 */
package com.quamevan.player.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same space on each side, in pixels.
 */
public class RecyclerViewSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public RecyclerViewSpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between neighbours: with top and bottom of 8, two items in a vertical
        // list end up 16 pixels apart.
        outRect.set(left, top, right, bottom);
    }
}
