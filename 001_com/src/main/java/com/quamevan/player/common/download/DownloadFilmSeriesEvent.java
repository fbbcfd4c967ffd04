/*
 * Holds an integer message type and an untyped payload, both public and set once by the
 * constructor.
 */
package com.quamevan.player.common.download;

public class DownloadFilmSeriesEvent extends TaskEventBase {
    public int mMsgType;
    public Object mMsgData;

    public DownloadFilmSeriesEvent(int nMsgType,  Object oData)
    {
        mMsgType = nMsgType;
        mMsgData = oData;
    }
}
