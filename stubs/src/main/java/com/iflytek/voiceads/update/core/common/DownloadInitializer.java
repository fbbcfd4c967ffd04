// Stand-in for the iFLYTEK download set-up (com.iflytek.voiceads.update.core.common.DownloadInitializer).
package com.iflytek.voiceads.update.core.common;

import android.content.Context;

public final class DownloadInitializer {

    private DownloadInitializer() {
    }

    public static void init(Context context) {
    }
}
