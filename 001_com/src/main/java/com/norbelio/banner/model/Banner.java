package com.norbelio.banner.model;

import android.databinding.ObservableField;
import android.widget.ImageView;

import com.norbelio.banner.ImageLoader;

import java.util.List;

/**
 * What the banner binding shows: the items, the caption of the shown item and its text style,
 * and the position the image list scrolls to. The image settings are read by the image adapter
 * when it binds an item.
 */
public class Banner {
    public final ObservableField<List<BannerItem>> items = new ObservableField<>();
    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableField<Integer> titleColor = new ObservableField<>();
    public final ObservableField<Integer> subtitleColor = new ObservableField<>();
    public final ObservableField<Float> titleTextSize = new ObservableField<>();
    public final ObservableField<Float> subtitleTextSize = new ObservableField<>();
    /**
     * An adapter position of the endless image list; setting it scrolls the list there.
     */
    public final ObservableField<Integer> scrollToPos = new ObservableField<>();

    private ImageLoader imageLoader;
    private ImageView.ScaleType scaleType;
    private int imageCutType;
    private float radius;

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public int getImageCutType() {
        return imageCutType;
    }

    public void setImageCutType(int imageCutType) {
        this.imageCutType = imageCutType;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
