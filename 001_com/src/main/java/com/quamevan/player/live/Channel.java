package com.quamevan.player.live;

import java.util.List;

/**
 * A live channel of a category, as the live server sends it.
 */
public class Channel {
    private String channelId;
    private int channelNum;
    private String name;
    /** Logo shown over the player while the channel plays; empty or missing for none. */
    private String adImg;
    private List<Stream> streams;
    /**
     * A fixed channel is listed unless the user took it out in the channel picker; one that is not
     * fixed is listed only when the user added it.
     */
    private boolean fixed = true;
    /** Whether the channel is listed, after the user's picks (LiveBaseHelper.pickNotFixedChannels). */
    private transient boolean picked;

    public String getChannelId() {
        return channelId;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getName() {
        return name;
    }

    public String getAdImg() {
        return adImg;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }
}
