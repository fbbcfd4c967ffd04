/*
 * Holds one banner's display state as data-binding observable fields, so bound views refresh
 * whenever a field is set; title and subtitle start empty, while imageUrl and isSelected start
 * null.
 */
package com.norbelio.banner.model;

import android.databinding.ObservableField;

import com.norbelio.banner.R;

public class BannerItem {
    public ObservableField<String> title = new ObservableField<String>("");
    public ObservableField<String> subtitle = new ObservableField<String>("");
    public ObservableField<String> imageUrl = new ObservableField<String>(null);
    public ObservableField<Integer> indicatorDrawable = new ObservableField<>(R.drawable.selector_indicator);
    public ObservableField<Boolean> isSelected = new ObservableField<>(null);
    public final ObservableField<Boolean> playingAni = new ObservableField<Boolean>(false);
    public BannerItem() {
    }

    /**
     * Chains to the empty constructor, then overwrites the three text fields.
     */
    public BannerItem(String title,String subTitle,String imgUrl) {
        this();
        this.title.set(title);
        this.subtitle.set(subTitle);
        this.imageUrl.set(imgUrl);
    }

}
