package com.quamevan.player.app_clink.comm;

/**
 * The message that the control point, the device picker and the control screen exchange on the
 * EventBus (16xx): a type and its data.
 */
public class DeviceEvent {
    public int mMsgType;
    public Object mMsgData;

    public DeviceEvent(int msgType, Object msgData) {
        mMsgType = msgType;
        mMsgData = msgData;
    }
}
