/*
 * A RelativeLayout that notifies a registered listener when its window becomes visible, provided
 * the view lies within a band around the screen and its own visibility is VISIBLE.
 */
package com.quamevan.player.ad.xpand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quamevan.player.common.DisplayUtil;

/**
 * 广告容器
 */
public class AdViewContainer extends RelativeLayout {

    private OnViewVisibleListener onViewVisibleListener;

    public AdViewContainer(Context context) {
        super(context);
    }

    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewVisibleListener(OnViewVisibleListener onViewVisibleListener) {
        this.onViewVisibleListener = onViewVisibleListener;
    }

    // 检测View是否显示在屏幕上
    public boolean isVisibleOnScreen() {
        // The screen band is widened by 20% of the measured height at each edge. With height 200
        // on a 1920-pixel screen, the view counts as visible while its bottom is above -40 and its
        // top is below 1960.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int topY = location[1];
        int bottomY = topY + this.getMeasuredHeight();
        boolean visible_height = !(bottomY <= (this.getMeasuredHeight() * -0.2F) || topY >= DisplayUtil.getScreenHeight(getContext()) + getMeasuredHeight() * 0.2F);
        boolean visible = false;
        if (visible_height) {
            visible = true;
        }
        visible = visible && getVisibility() == View.VISIBLE;

        return visible;
    }

    private boolean hasExNotified = false;

    public void notifyViewVisible() {
        // Nothing happens until a listener is set through setOnViewVisibleListener.
        if (null != onViewVisibleListener) {
            hasExNotified = true;
            onViewVisibleListener.onVisible(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a change to VISIBLE is checked, so going invisible never notifies.
        if (visibility == View.VISIBLE) {
            if (isVisibleOnScreen()) {
                notifyViewVisible();
            }
        }
    }


    interface OnViewVisibleListener {
        void onVisible(View view);
    }
}
