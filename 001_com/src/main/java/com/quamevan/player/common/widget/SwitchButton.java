/*
 * Draws an on/off switch whose thumb place and track color both follow thumbPosition, from 0 to 1.
 * A state change through setChecked, as a tap's toggle makes, slides thumbPosition to its new end
 * over 200 ms and redraws each frame. setCheckedForFirst, and any change before the view is laid
 * out and attached, set it at once. The kept listener lets setCheckedForFirst mute it around its
 * change.
 */
package com.quamevan.player.common.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quamevan.player.common.R;

/**
 * On/off switch: a rounded track with a round thumb that slides right when checked. A tap
 * toggles it like any CompoundButton, and the change reaches the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private static final long ANIMATION_DURATION = 200;
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int trackOnColor;
    private int trackOffColor;
    private float density;

    // 0 is the thumb at the left (off), 1 at the right (on). No initializer: the super
    // constructor may already have set it through setChecked.
    private float thumbPosition;
    /**
     * The running slide, cancelled by any later change so that two slides never fight over
     * thumbPosition.
     */
    private ValueAnimator animator;
    /**
     * Kept so that setCheckedForFirst can reattach the listener after muting it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackOnColor = ContextCompat.getColor(context, R.color.switch_track_on);
        trackOffColor = ContextCompat.getColor(context, R.color.switch_track_off);
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(density);
        thumbBorderPaint.setColor(trackOffColor);
        setButtonDrawable(null);
        setClickable(true);
        setFocusable(true);
        // Matches the thumb to any checked state set from the attributes during the super
        // constructor.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Shows the stored value of a setting: the thumb jumps without animation and the listener is
     * not told.
     */
    public void setCheckedForFirst(boolean checked) {
        super.setOnCheckedChangeListener(null);
        if (animator != null) {
            animator.cancel();
        }
        // Calls the CompoundButton version, so this class's setChecked and its animation are
        // skipped.
        super.setChecked(checked);
        thumbPosition = checked ? 1f : 0f;
        invalidate();
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before the super call changes isChecked; an unchanged state leaves a running slide
        // alone.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        final float target = checked ? 1f : 0f;
        // Cancelling keeps thumbPosition at its last frame, so a tap in the middle of a slide
        // reverses from where the thumb is.
        if (animator != null) {
            animator.cancel();
        }
        // Before the first layout (including inside the super constructor) there is nothing to
        // animate yet.
        if (!ViewCompat.isLaidOut(this) || getWindowToken() == null) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is 50 × 30 dp unless the spec forces or caps it: at density 2 that is 100 × 60
        // px, and an AT_MOST width of 80 px gives 80.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 2 * density;
        trackRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (trackRect.width() <= 0 || trackRect.height() <= 0) {
            return;
        }
        float trackRadius = trackRect.height() / 2f;
        // The track color fades with the thumb and is halfway between off and on at thumbPosition
        // 0.5.
        trackPaint.setColor((Integer) argbEvaluator.evaluate(thumbPosition, trackOffColor, trackOnColor));
        if (!isEnabled()) {
            // Half opacity when disabled; the next draw's setColor brings back the color's own
            // alpha.
            trackPaint.setAlpha(0x80);
        }
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint);

        float thumbRadius = trackRadius - density;
        float left = trackRect.left + trackRadius;
        float right = trackRect.right - trackRadius;
        // The centre runs between the centres of the rounded ends. A 100 × 60 px view with no
        // padding at density 2 gives a track of 4..96 by 4..56 and radius 26, so left is 30 and
        // right 70, and thumbPosition 0.5 puts cx at 50.
        float cx = left + (right - left) * thumbPosition;
        canvas.drawCircle(cx, trackRect.centerY(), thumbRadius, thumbPaint);
        canvas.drawCircle(cx, trackRect.centerY(), thumbRadius, thumbBorderPaint);
    }
}
