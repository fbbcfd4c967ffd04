package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.player.common.R;

/**
 * Five stars in a row, filled from the left by the rating (0 to 5). A fractional rating fills
 * that part of the next star, so 3.5 shows three full stars and half of the fourth.
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;
    // ratio of the inner to the outer radius of a regular five-pointed star
    private static final float INNER_RATIO = 0.382f;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(ContextCompat.getColor(context, R.color.star_filled));
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.star_empty));
    }

    /**
     * Values outside 0..5 are clamped, so a missing score passed as a negative number shows no
     * filled star.
     */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    /**
     * How much of the star at index (0 to 4) the rating fills, from 0 to 1.
     */
    private static float starFill(float rating, int index) {
        return Math.max(0f, Math.min(1f, rating - index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each star gets an equal cell; the star is as big as the cell's shorter side.
        float cell = width / (float) STAR_COUNT;
        float radius = Math.min(cell, height) / 2f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            buildStar(cx, cy, radius);
            canvas.drawPath(starPath, emptyPaint);
            float fill = starFill(rating, i);
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(cx - radius, cy - radius, cx - radius + 2 * radius * fill, cy + radius);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        float inner = radius * INNER_RATIO;
        // Ten corners alternating outer and inner, starting at the top point.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
