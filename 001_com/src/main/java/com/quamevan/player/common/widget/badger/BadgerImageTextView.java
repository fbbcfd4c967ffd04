package com.quamevan.player.common.widget.badger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quamevan.player.common.R;

/**
 * TextView (usually with a compound icon) that can show a count badge: a red pill with the number
 * in white, in its top left or top right corner. Counts above 99 show as "99+".
 */
public class BadgerImageTextView extends AppCompatTextView {

    private static final int MAX_NUMBER = 99;

    private final Paint badgerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgerRect = new RectF();
    private boolean badgerVisible;
    private boolean badgerLeft;
    private int badgerMargin;
    private int number;

    public BadgerImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        badgerPaint.setColor(ContextCompat.getColor(context, R.color.badger_background));
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        badgerMargin = (int) (4 * density);
    }

    /**
     * @param left   true for the top left corner, false for the top right one
     * @param margin distance in px of the badge from the top edge and from that side
     */
    public void setBadgerLeft(boolean left, int margin) {
        badgerLeft = left;
        badgerMargin = margin;
        invalidate();
    }

    /**
     * Size in px of the number in the badge.
     */
    public void setBadgerTextSize(float textSize) {
        numberPaint.setTextSize(textSize);
        invalidate();
    }

    public void setBadgerVisibility(boolean visible) {
        badgerVisible = visible;
        invalidate();
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!badgerVisible) {
            return;
        }
        String text = number > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(number);
        Paint.FontMetrics fm = numberPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight * 1.2f;
        // A circle for one digit, a pill for more.
        float width = Math.max(height, numberPaint.measureText(text) + height / 2);
        float left = badgerLeft ? badgerMargin : getWidth() - badgerMargin - width;
        float top = badgerMargin;
        badgerRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(badgerRect, height / 2, height / 2, badgerPaint);
        float baseline = badgerRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, badgerRect.centerX(), baseline, numberPaint);
    }
}
