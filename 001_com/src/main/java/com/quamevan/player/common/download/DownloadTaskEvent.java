package com.quamevan.player.common.download;

/**
 * The message that the download engine, the data update and the screens exchange on the EventBus:
 * a type (11xx download, 12xx data update, 13xx cache, 14xx app, 15xx favourites) and its data.
 */
public class DownloadTaskEvent {
    public int mMsgType;
    public Object mMsgData;

    public DownloadTaskEvent(int msgType, Object msgData) {
        mMsgType = msgType;
        mMsgData = msgData;
    }
}
