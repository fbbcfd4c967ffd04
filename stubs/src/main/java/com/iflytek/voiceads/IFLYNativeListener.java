// Stand-in for the iFLYTEK native ad callbacks (com.iflytek.voiceads.IFLYNativeListener).
package com.iflytek.voiceads;

import java.util.List;

public interface IFLYNativeListener {
    void onADLoaded(List<? extends NativeADDataRef> ads);

    void onAdFailed(AdError error);

    void onConfirm();

    void onCancel();
}
