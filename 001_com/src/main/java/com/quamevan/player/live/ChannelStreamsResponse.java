package com.quamevan.player.live;

import java.util.List;

/**
 * The sources of one channel (LiveUtil.loadStreams). A code of 0 is success.
 */
public class ChannelStreamsResponse {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Stream> channelStream;

        public List<Stream> getChannelStream() {
            return channelStream;
        }
    }
}
