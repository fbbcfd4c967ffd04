// Stand-in for the iFLYTEK video ad callbacks (com.iflytek.voiceads.IFLYVideoAdListener).
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYVideoAdListener {
    void onAdLoaded(List<VideoADDataRef> ads);

    void onAdFailed(AdError error);

    void onAdStartPlay();

    void onAdPlayComplete();

    void onAdPlayError();

    void onAdSkip();

    void onAdClick();

    void onConfirm();

    void onCancel();
}
