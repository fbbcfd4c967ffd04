package com.quamevan.player.common.widget.ripple;

import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quamevan.player.common.R;

/**
 * The press highlight shared by the ripple widgets: a translucent dark layer over the whole view
 * while it is pressed and enabled.
 */
final class PressHighlight {

    private PressHighlight() {
    }

    static void draw(View view, Canvas canvas) {
        if (view.isPressed() && view.isEnabled()) {
            canvas.drawColor(ContextCompat.getColor(view.getContext(), R.color.ripple_press_highlight));
        }
    }
}
