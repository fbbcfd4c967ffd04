package com.quamevan.player.common.widget.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;

import com.quamevan.player.common.widget.badger.BadgerImageTextView;

/**
 * Animations of the widgets.
 */
public class AnimationUtils {

    /**
     * "Added to downloads" feedback: flyView, a detached copy of the tapped button, is put into
     * container over the button and flies to the centre of target within duration ms, where it is
     * removed and target gives a short bump.
     *
     * @param container a FrameLayout-like root holding both views, in which the copy is placed
     * @param arc       true for a path that rises first and falls onto the target, false for a
     *                  straight line
     * @param endScale  the copy's scale on arrival (1 keeps its size)
     */
    public static void playFlyAddAnimation(CompoundButton from, final ViewGroup container, final View flyView,
                                           final BadgerImageTextView target, int duration, final boolean arc,
                                           final float endScale) {
        int[] containerLoc = new int[2];
        int[] fromLoc = new int[2];
        int[] targetLoc = new int[2];
        container.getLocationInWindow(containerLoc);
        from.getLocationInWindow(fromLoc);
        target.getLocationInWindow(targetLoc);

        ViewGroup.LayoutParams params = flyView.getLayoutParams();
        final int flyWidth = params != null && params.width > 0 ? params.width : from.getWidth();
        final int flyHeight = params != null && params.height > 0 ? params.height : from.getHeight();

        // Centres in the container's coordinates; the copy is placed by its top left corner.
        final float startX = fromLoc[0] - containerLoc[0] + from.getWidth() / 2f - flyWidth / 2f;
        final float startY = fromLoc[1] - containerLoc[1] + from.getHeight() / 2f - flyHeight / 2f;
        final float endX = targetLoc[0] - containerLoc[0] + target.getWidth() / 2f - flyWidth / 2f;
        final float endY = targetLoc[1] - containerLoc[1] + target.getHeight() / 2f - flyHeight / 2f;
        // The rise of the arc: a third of the vertical distance, at least the copy's height.
        final float rise = Math.max(Math.abs(endY - startY) / 3f, flyHeight);

        if (flyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) flyView.getParent()).removeView(flyView);
        }
        container.addView(flyView, new ViewGroup.LayoutParams(flyWidth, flyHeight));
        flyView.setX(startX);
        flyView.setY(startY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float y = startY + (endY - startY) * t;
                if (arc) {
                    y -= rise * 4 * t * (1 - t);
                }
                flyView.setX(startX + (endX - startX) * t);
                flyView.setY(y);
                float scale = 1f + (endScale - 1f) * t;
                flyView.setScaleX(scale);
                flyView.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed on the next frame, not inside the animation callback.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(flyView);
                    }
                });
                target.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                target.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            }
                        }).start();
            }
        });
        animator.start();
    }
}
