package com.quamevan.player.common.download;

/**
 * Storage event: a message type (14xx, e.g. 1411 when external storage came or went) and its data.
 */
public class SettingStorage extends TaskEventBase {
    public int mMsgType;
    public Object mMsgData;

    public SettingStorage(int nMsgType, Object oData) {
        mMsgType = nMsgType;
        mMsgData = oData;
    }
}
