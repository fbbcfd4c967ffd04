// Stand-in for the iFLYTEK download broadcasts (com.iflytek.voiceads.update.core.common.DownloadActions).
package com.iflytek.voiceads.update.core.common;

public final class DownloadActions {
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.iflytek.voiceads.download.COMPLETE";
    public static final String ACTION_INSTALL_RESULT = "com.iflytek.voiceads.download.INSTALL_RESULT";

    private DownloadActions() {
    }
}
