package com.quamevan.player.common.plugins.extractor;

/**
 * The codes an extractor gives when it finds no stream. 0 is success; the app's own codes are
 * 3001-3003 (PluginMidWareManager).
 */
public final class VideoCode {
    public static final int UNKNOWNHOST = 1001;
    public static final int TIMEOUT = 1002;
    public static final int IO = 1003;
    public static final int DATA = 1004;
    public static final int EXCEPTION = 1005;
    public static final int VIDEO_NOTFOUND = 1006;

    private VideoCode() {
    }
}
