// Stand-in for YunGao's native ad callbacks (com.yungao.jhsdk.interfaces.AdViewNativeListener).
package com.yungao.jhsdk.interfaces;

import java.util.ArrayList;

public interface AdViewNativeListener {
    void onAdFailed(String adId);

    void onAdRecieved(String adId, ArrayList ads);

    void onAdStatusChanged(String adId, int status);
}
