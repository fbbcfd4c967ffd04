/*
 * When the button has no text, draws a share icon in its middle, tinted with the current text
 * color. It can also draw a small dot in the badge color, at the icon's top right corner or, with
 * text, near the view's top right corner. Both are drawn after the text, and the press highlight
 * added by the superclass draw pass covers them too.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quamevan.player.common.R;

/**
 * Share button. Without text it shows a share icon in its middle, tinted with its text color. A
 * red dot in its top right corner (setBadgerVisibility) marks something new to share.
 */
public class CustomSharedBt extends RippleTextView {

    private static final float ICON_SIZE_DP = 24f;
    private static final float BADGER_RADIUS_DP = 4f;

    private final Paint badgerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable shareIcon;
    private boolean badgerVisible;

    public CustomSharedBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        badgerPaint.setColor(ContextCompat.getColor(context, R.color.badger_background));
    }

    public void setBadgerVisibility(boolean visible) {
        if (badgerVisible != visible) {
            badgerVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float badgerRadius = BADGER_RADIUS_DP * density;
        // Without an icon the dot sits in the view's corner.
        float dotX = width - badgerRadius * 2;
        float dotY = badgerRadius * 2;
        if (TextUtils.isEmpty(getText())) {
            // The icon is 24 dp but never bigger than the view's shorter side. At density 2 in a
            // 100 × 60 px view, size is 48, left 26 and top 6, so the dot sits at (74, 6).
            int size = (int) Math.min(ICON_SIZE_DP * density, Math.min(width, height));
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            Drawable icon = getShareIcon();
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
            dotX = left + size;
            dotY = top;
        }
        if (badgerVisible) {
            canvas.drawCircle(dotX, dotY, badgerRadius, badgerPaint);
        }
    }

    private Drawable getShareIcon() {
        if (shareIcon == null) {
            // Created once; mutate keeps the tint from reaching other users of the same platform
            // drawable.
            shareIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_share).mutate());
        }
        // Tinted on every draw, so the icon follows changes of the text color, such as a color
        // that depends on state.
        DrawableCompat.setTint(shareIcon, getCurrentTextColor());
        return shareIcon;
    }
}
