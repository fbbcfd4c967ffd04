package com.quamevan.player.common.plugins;

import java.util.List;

/**
 * One quality of a parsed film: its name and the links that play it, in order.
 */
public class NewVideoInfoResult {
    private final List<String> playlink;
    private final String quality;
    private final String format;
    private final String referer;
    private final long duration;
    private final long size;
    private final int count;

    /**
     * format, referer, duration, size and count describe the links as far as the parser knows
     * them ("", 0 when it does not); count is the number of links.
     */
    public NewVideoInfoResult(List<String> playlink, String quality, String format, String referer,
                              long duration, long size, int count) {
        this.playlink = playlink;
        this.quality = quality;
        this.format = format;
        this.referer = referer;
        this.duration = duration;
        this.size = size;
        this.count = count;
    }

    public List<String> getPlaylink() {
        return playlink;
    }

    public String getQuality() {
        return quality;
    }
}
