// Stand-in for the iFLYTEK banner ad callbacks (com.iflytek.voiceads.IFLYAdListener).
package com.iflytek.voiceads;

public interface IFLYAdListener {
    void onAdReceive();

    void onAdFailed(AdError error);

    void onAdClick();

    void onAdClose();

    void onAdExposure();

    void onConfirm();

    void onCancel();
}
