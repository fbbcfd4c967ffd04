// Stand-in for UMeng share's com.umeng.socialize.media.UMImage: a share thumbnail, from a
// drawable/mipmap resource or an image URL. toString() tells which ("res:<id>" or the URL).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mSource;

    public UMImage(Context context, int resId) {
        mSource = "res:" + resId;
    }

    public UMImage(Context context, String url) {
        mSource = String.valueOf(url);
    }

    @Override
    public String toString() {
        return mSource;
    }
}
