package com.quamevan.player.ad.infly;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.voiceads.NativeADDataRef;

/**
 * Supplies a native ad's unit id and layout, then fills that layout from the ad data.
 */
public interface NativeAdHolder {

    /**
     * 设置广告位id
     */
    String getAdUnitId();

    /**
     * 设置广告布局
     */
    @LayoutRes
    int getAdLayoutId();

    /**
     * @param ifFly      负责广告渲染的父整图
     * @param parentView
     * @param dataRef    广告数据，用于在 ViewHolder 中填充 View
     */
    void initAdView(final ViewGroup ifFly, View parentView, NativeADDataRef dataRef);

}
