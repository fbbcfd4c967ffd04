/*
 * Fluent configuration over an existing Banner model. Each setter writes one setting into the
 * shared Banner and returns this same builder, so calls can be chained. build hands back the
 * BannerView supplied at construction. The builder keeps no copy of its own, so any other holder
 * of that Banner sees each change as soon as the setter runs.
 */
package com.norbelio.banner;

import android.widget.ImageView;

import com.norbelio.banner.model.Banner;

public class BannerViewBuilder {

    private Banner banner;
    private BannerView bannerView;

    /**
     * Package-private, so only code in this package can create a builder and pair a Banner with
     * its view.
     */
    BannerViewBuilder(Banner banner, BannerView bannerView) {
        this.banner = banner;
        this.bannerView = bannerView;
    }

    /**
     * 设置图片圆角半径
     *
     * @param roundRadius 圆角半径
     */
    public BannerViewBuilder setRoundRadius(float roundRadius) {
        this.banner.setRadius(roundRadius);
        return this;
    }

    /**
     * 设置图片的缩放类型
     *
     * @param scaleType 缩放类型
     */
    public BannerViewBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.banner.setScaleType(scaleType);
        return this;
    }

    /**
     * 设置图片的裁剪类型
     *
     * @param imageCutType 裁剪类型
     */
    public BannerViewBuilder setImageCutType(int imageCutType) {
        this.banner.setImageCutType(imageCutType);
        return this;
    }

    /**
     * 设置图片加载器，用作加载图片
     *
     * @param imageLoader 图片加载器
     */
    public BannerViewBuilder setImageLoader(ImageLoader imageLoader) {
        this.banner.setImageLoader(imageLoader);
        return this;
    }

    /**
     * The boxed Integer goes straight to the field's set. A null is forwarded as is, not rejected
     * here; the same holds for the other boxed setters below.
     */
    public BannerViewBuilder setTitleColor(Integer titleColor) {
        banner.titleColor.set(titleColor);
        return this;
    }

    public BannerViewBuilder setSubtitleColor(Integer subtitleColor) {
        banner.subtitleColor.set(subtitleColor);
        return this;
    }

    public BannerViewBuilder setTitleTextSize(Float titleTextSize) {
        banner.titleTextSize.set(titleTextSize);
        return this;
    }

    public BannerViewBuilder setSubtitleTextSize(Float subtitleTextSize) {
        banner.subtitleTextSize.set(subtitleTextSize);
        return this;
    }

    public BannerViewBuilder setScrollToPos(Integer scrollToPos) {
        banner.scrollToPos.set(scrollToPos);
        return this;
    }

    /**
     * Only returns the view as given. The settings were already written to the Banner by each
     * setter, so build does no further configuration.
     */
    public BannerView build() {
        return bannerView;
    }
}
