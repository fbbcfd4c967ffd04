package com.quamevan.player.common.plugins;

/**
 * A play address as an extractor found it.
 */
public class Link {
    private final String url;

    public Link(String url) {
        this.url = url;
    }
}
