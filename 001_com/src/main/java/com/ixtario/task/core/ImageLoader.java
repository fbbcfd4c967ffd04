package com.ixtario.task.core;

import android.widget.ImageView;

/**
 * The host's image loader, which puts a task's icon into the list's image view.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
