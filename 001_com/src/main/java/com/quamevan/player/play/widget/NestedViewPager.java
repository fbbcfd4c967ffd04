/*
 * Sizes a ViewPager to the height of one registered page view, instead of the tallest page or the
 * parent. Pages are registered by position with setFragmentForPosition. resetHeight selects the
 * current position and applies the stored height to the layout params. onMeasure measures that
 * page with unbounded height and forces the pager to exactly that height.
 */
package com.quamevan.player.play.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class NestedViewPager extends ViewPager {
    private HashMap<Integer, View> childrenViews = new LinkedHashMap<>();
    private Integer currentP = -1;
    private int height = 0;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size check only bounds currentP. If no view is registered at that position, the
        // height from the last measure is kept, which is 0 before any measure.
        if (currentP != -1 && childrenViews.size() > currentP) {
            View child = childrenViews.get(currentP);
            if (child != null) {
                // UNSPECIFIED lets the page report its full content height, so a 1200 px list
                // inside a 600 px window yields 1200.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int current) {
        currentP = current;
        if (currentP != -1 && childrenViews.size() > current) {
            // Expects a LinearLayout parent. The height used here comes from the last onMeasure
            // and may still belong to the previous page until this new layout pass measures the
            // selected one.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                params.height = height;
            }
            setLayoutParams(params);
        }
    }

    public void setFragmentForPosition(int position, View view) {
        childrenViews.put(position, view);
    }

}
