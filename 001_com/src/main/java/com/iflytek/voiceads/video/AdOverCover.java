/*
 * Plain holder for one cover entry's resource string, type, occasion and decoded bitmap.
 */
package com.iflytek.voiceads.video;

import android.graphics.Bitmap;

public class AdOverCover {
    public String url;
    public int type;
    public String occasion;
    public Bitmap bitmap;
}
