// Stand-in for ByteDance's ad constants (com.bytedance.sdk.openadsdk.TTAdConstant).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** A single large picture. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    /** A video; its view is TTNativeAd.getAdView(). */
    public static final int IMAGE_MODE_VIDEO = 5;

    private TTAdConstant() {
    }
}
