/*
 * Holds the parsed live channel list: categories, each with an id, a name and its channels, read
 * only through getters, since the class has no setters.
 */
package com.quamevan.player.live;

import java.util.List;

/**
 * The live channel list (LiveUtil.loadChannels): the categories with their channels.
 */
public class ChannelResponse {
    private List<ChannelCategory> channelCategories;

    public List<ChannelCategory> getChannelCategories() {
        return channelCategories;
    }

    public static class ChannelCategory {
        /**
         * Boxed, so a category whose id is absent from the data holds null rather than 0.
         */
        private Long id;
        private String name;
        private List<Channel> channels;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Channel> getChannels() {
            return channels;
        }
    }
}
