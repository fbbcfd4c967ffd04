// Stand-in for the iFLYTEK video ad handed to the app (com.iflytek.voiceads.VideoADDataRef).
package com.iflytek.voiceads;

import android.view.View;

public abstract class VideoADDataRef {
    public abstract String getTitle();

    public abstract String getSubTitle();

    /** Length of the video in milliseconds. */
    public abstract int getDuration();

    public abstract int[] getMediaWidth();

    public abstract int[] getMediaHeight();

    public abstract String getAdType();

    public abstract String getAdSourceMark();

    public abstract boolean onExposured(View view);

    public abstract boolean isExposured();

    public abstract boolean onClicked(View view, int interactionType);
}
