package com.norbelio.banner.binding;

import android.databinding.BindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.norbelio.banner.ImageLoader;

/**
 * The banner layouts' binding adapters. A null value leaves the view as it is.
 */
public class BannerDataBindingAdapter {

    @BindingAdapter("scrollTo")
    public static void scrollTo(RecyclerView recyclerView, Integer position) {
        if (position != null && position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @BindingAdapter({"imageLoader", "imageUrl"})
    public static void loadImage(ImageView imageView, ImageLoader imageLoader, String imageUrl) {
        if (imageLoader != null && imageUrl != null) {
            imageLoader.displayImage(imageUrl, imageView);
        }
    }

    @BindingAdapter("scaleType")
    public static void setScaleType(ImageView imageView, ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * The dot's drawable is a selector: the shown item's dot is drawn selected.
     */
    @BindingAdapter("indicatorSelected")
    public static void indicatorSelected(ImageView imageView, Boolean selected) {
        imageView.setSelected(selected != null && selected);
    }
}
