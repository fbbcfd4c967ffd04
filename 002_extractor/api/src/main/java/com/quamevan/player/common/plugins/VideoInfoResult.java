package com.quamevan.player.common.plugins;

import java.util.List;

/**
 * One stream an extractor found: its play addresses, the same as links, and its quality.
 */
public class VideoInfoResult {
    private final List<String> urls;
    private final List<Link> links;
    private String quality;

    public VideoInfoResult(List<String> urls, List<Link> links) {
        this.urls = urls;
        this.links = links;
        this.quality = "";
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
