/*
 * A CheckBox that paints the shared press highlight over everything it draws.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * CheckBox that darkens while pressed.
 */
public class RippleCheckBox extends AppCompatCheckBox {

    public RippleCheckBox(Context context) {
        super(context);
    }

    public RippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed state changes arrive here, and the redraw is what makes draw add or drop the
        // highlight.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after super.draw, so the layer covers the box, the text and the background alike.
        PressHighlight.draw(this, canvas);
    }
}
