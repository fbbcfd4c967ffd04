package com.quamevan.player.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that can be wrap_content tall: it then takes the height of its tallest page
 * (a plain ViewPager fills all the height it is offered). A fixed or match_parent height is
 * kept as it is.
 */
public class CanWrapContentViewPaper extends ViewPager {

    public CanWrapContentViewPaper(Context context) {
        super(context);
    }

    public CanWrapContentViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (getChildCount() == 0) {
                // the pager adds its pages while it measures: let it, so they can be measured
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
