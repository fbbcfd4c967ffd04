package com.ixtario.ad.core;

import android.widget.ImageView;

/**
 * The host's image loader, which puts an ad's pictures into the ad layout's image views.
 */
public interface ImageLoader {

    /**
     * @param width  the view's measured width (0 before layout)
     * @param height the view's measured height (0 before layout)
     * @param cache  whether the picture may be kept in the loader's cache
     */
    void loadImage(XPandAdData adData, ImageView imageView, String url, int width, int height, boolean cache);
}
