package com.quamevan.player.discovery.rcy;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image setters of the data-bound rows.
 */
public class BaseDataBindingAdapter {

    /**
     * Shows a frame of the local video file at path, the placeholder until then and when it can't
     * be read.
     */
    public static void setImageLocal(ImageView view, String path, Drawable placeholder) {
        if (path == null) {
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(view.getContext())
                .load(new File(path))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }
}
