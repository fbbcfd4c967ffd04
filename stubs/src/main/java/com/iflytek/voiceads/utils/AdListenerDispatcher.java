// Stand-in for the iFLYTEK native ad result delivery (com.iflytek.voiceads.utils.AdListenerDispatcher):
// what 0 hands the loaded ads to onADLoaded, what 1 an AdError to onAdFailed, on the main thread.
package com.iflytek.voiceads.utils;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.List;

import stubserver.StubAds;

public class AdListenerDispatcher {

    private IFLYNativeListener listener;

    public void setListener(IFLYNativeListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void dispatch(final int what, final Object data) {
        StubAds.main(() -> {
            if (listener == null) {
                return;
            }
            if (what == 0) {
                listener.onADLoaded((List<? extends NativeADDataRef>) data);
            } else if (what == 1) {
                listener.onAdFailed(data instanceof AdError ? (AdError) data : new AdError(70500));
            }
        });
    }
}
