package com.norbelio.banner;

import android.widget.ImageView;

/**
 * Loads a banner image into its view. The banner itself knows no image library; the user of the
 * banner hands one in through BannerView.setImageLoader.
 */
public interface ImageLoader {
    void displayImage(String imageUrl, ImageView imageView);
}
