// Stand-in for the iFLYTEK native ad handed to the app (com.iflytek.voiceads.NativeADDataRef):
// its texts and pictures; the app reports its exposure and click through it.
package com.iflytek.voiceads;

import android.view.View;

import java.util.List;

public abstract class NativeADDataRef {
    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getImage();

    public abstract List<String> getImgUrls();

    /** Reports the show once the view is on screen; true once reported. */
    public abstract boolean onExposured(View view);

    public abstract boolean isExposured();

    /** Reports the click (once, after the show) and opens the ad. */
    public abstract boolean onClicked(View view);
}
