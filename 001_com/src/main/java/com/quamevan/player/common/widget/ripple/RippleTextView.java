package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that darkens while pressed.
 */
public class RippleTextView extends AppCompatTextView {

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The highlight follows the pressed state, which only reaches draw through a redraw.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        PressHighlight.draw(this, canvas);
    }
}
