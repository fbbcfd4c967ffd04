package com.quamevan.player.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Gaps and divider lines between the items of a RecyclerView list or grid.
 * <p>
 * Every item gets, along the list's orientation, a divider line of dividerSize followed by a gap
 * (verticalSpace below it in a vertical list, horizontalSpace right of it in a horizontal one), and
 * across it a gap on its right (horizontalSpace, vertical lists) or below it (verticalSpace,
 * horizontal lists). The divider line is painted in dividerColor, the gaps in spaceColor.
 * A color of -1 (or a transparent one) leaves that part unpainted.
 * <p>
 * Items can be given their own four offsets and colors instead, by adapter position
 * (addSpecialItem) or by view type (addTypeSpecialItem); a position entry wins over a type entry.
 */
public class XItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A color value that means "do not paint".
     */
    private static final int NO_COLOR = -1;

    private final int orientation;
    private final int dividerSize;
    private final int verticalSpace;
    private final int horizontalSpace;
    private final int dividerColor;
    private final int spaceColor;
    private boolean ifAddLeftStartDecoration;

    private final SparseArray<SpecialItem> positionItems = new SparseArray<>();
    private final SparseArray<SpecialItem> typeItems = new SparseArray<>();
    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();

    /**
     * @param orientation OrientationHelper.VERTICAL (1) or HORIZONTAL (0), as the layout manager's
     */
    public XItemDecoration(int orientation, int dividerSize, int verticalSpace, int horizontalSpace,
                           int dividerColor, int spaceColor) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
        this.dividerColor = dividerColor;
        this.spaceColor = spaceColor;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * With true, the items at the left edge (first column) also get horizontalSpace on their left,
     * so a grid has the same gap at its left edge as between its columns.
     */
    public XItemDecoration setIfAddLeftStartDecoration(boolean ifAddLeftStartDecoration) {
        this.ifAddLeftStartDecoration = ifAddLeftStartDecoration;
        return this;
    }

    /**
     * A later entry for the same position replaces the earlier one.
     */
    public XItemDecoration addSpecialItem(SpecialItem item, int position) {
        positionItems.put(position, item);
        return this;
    }

    public XItemDecoration addTypeSpecialItem(SpecialItem item, int viewType) {
        typeItems.put(viewType, item);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        SpecialItem special = findSpecialItem(parent, position);
        if (special != null) {
            outRect.set(special.left, special.top, special.right, special.bottom);
        } else {
            outRect.set(normalOffsets(parent, position));
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin + Math.round(child.getTranslationX());
            int top = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
            int right = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());

            SpecialItem special = findSpecialItem(parent, position);
            if (special != null) {
                fill(canvas, left - special.left, top - special.top, right + special.right, top, special.topColor);
                fill(canvas, left - special.left, bottom, right + special.right, bottom + special.bottom, special.bottomColor);
                fill(canvas, left - special.left, top, left, bottom, special.leftColor);
                fill(canvas, right, top, right + special.right, bottom, special.rightColor);
                continue;
            }
            Rect o = normalOffsets(parent, position);
            fill(canvas, left - o.left, top, left, bottom, spaceColor);
            if (orientation == OrientationHelper.VERTICAL) {
                fill(canvas, right, top, right + o.right, bottom, spaceColor);
                fill(canvas, left - o.left, bottom, right + o.right, bottom + dividerSize, dividerColor);
                fill(canvas, left - o.left, bottom + dividerSize, right + o.right, bottom + o.bottom, spaceColor);
            } else {
                fill(canvas, left - o.left, bottom, right, bottom + o.bottom, spaceColor);
                fill(canvas, right, top, right + dividerSize, bottom + o.bottom, dividerColor);
                fill(canvas, right + dividerSize, top, right + o.right, bottom + o.bottom, spaceColor);
            }
        }
    }

    private void fill(Canvas canvas, int left, int top, int right, int bottom, int color) {
        if (color == NO_COLOR || (color >>> 24) == 0 || left >= right || top >= bottom) {
            return;
        }
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private SpecialItem findSpecialItem(RecyclerView parent, int position) {
        SpecialItem item = positionItems.get(position);
        if (item == null && typeItems.size() > 0 && parent.getAdapter() != null
                && position < parent.getAdapter().getItemCount()) {
            item = typeItems.get(parent.getAdapter().getItemViewType(position));
        }
        return item;
    }

    private Rect normalOffsets(RecyclerView parent, int position) {
        int left = ifAddLeftStartDecoration && isAtLeftEdge(parent, position) ? horizontalSpace : 0;
        if (orientation == OrientationHelper.VERTICAL) {
            offsets.set(left, 0, horizontalSpace, dividerSize + verticalSpace);
        } else {
            offsets.set(left, 0, dividerSize + horizontalSpace, verticalSpace);
        }
        return offsets;
    }

    private boolean isAtLeftEdge(RecyclerView parent, int position) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // In a vertical grid the left edge is the first column, in a horizontal one the
            // first group of spans.
            return orientation == OrientationHelper.VERTICAL
                    ? lookup.getSpanIndex(position, grid.getSpanCount()) == 0
                    : lookup.getSpanGroupIndex(position, grid.getSpanCount()) == 0;
        }
        return orientation == OrientationHelper.VERTICAL || position == 0;
    }

    /**
     * Offsets of one item on its four sides, each side painted in its own color (-1: unpainted).
     */
    public static class SpecialItem {
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int leftColor;
        final int topColor;
        final int rightColor;
        final int bottomColor;

        /**
         * All four sides in one color.
         */
        public SpecialItem(int left, int top, int right, int bottom, int color) {
            this(left, top, right, bottom, color, color, color, color);
        }

        public SpecialItem(int left, int top, int right, int bottom,
                           int leftColor, int topColor, int rightColor, int bottomColor) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.leftColor = leftColor;
            this.topColor = topColor;
            this.rightColor = rightColor;
            this.bottomColor = bottomColor;
        }
    }
}
