package com.quamevan.player.live;

/**
 * One source (stream address) of a live channel, as the live server sends it.
 */
public class Stream {
    private long id;
    private String url;
    /** Quality label shown on the source chip, e.g. "HD". */
    private String definition;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
