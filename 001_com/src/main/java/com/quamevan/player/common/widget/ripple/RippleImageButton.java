/*
 * Draws the image button, then the shared press highlight on top, and redraws on each change of
 * the drawable state.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * ImageButton that darkens while pressed, also when its background is transparent.
 */
public class RippleImageButton extends AppCompatImageButton {

    public RippleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Painted above the image rather than as a background, so it shows with any background.
        PressHighlight.draw(this, canvas);
    }
}
