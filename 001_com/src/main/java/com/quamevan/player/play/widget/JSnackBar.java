package com.quamevan.player.play.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.play.R;

/**
 * A snack bar drawn from a layout of the caller's choosing: the layout is put at the bottom of the
 * container with the text in its snackbar_text view, and taken away after the given time.
 */
public class JSnackBar {
    private ViewGroup container;
    private View view;
    private int duration;

    /**
     * duration in ms; layoutId must hold a TextView snackbar_text.
     */
    public JSnackBar make(ViewGroup container, CharSequence text, int duration, int layoutId) {
        this.container = container;
        this.duration = duration;
        view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        TextView textView = view.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public void show() {
        if (container == null || view == null) {
            return;
        }
        container.addView(view);
        final View shown = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown.getParent() instanceof ViewGroup) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
            }
        }, duration);
    }
}
