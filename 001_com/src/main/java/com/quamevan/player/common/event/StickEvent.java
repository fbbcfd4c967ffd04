package com.quamevan.player.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A sticky EventBus event that handles itself: the subscriber that takes it calls
 * handleEventInMainThread with whatever the handling needs (a view, for instance).
 */
public abstract class StickEvent {
    private int action;
    private int arg1;
    private Object obj;

    public abstract void handleEventInMainThread(StickEvent stickEvent, Object extra);

    public void postSticky() {
        EventBus.getDefault().postSticky(this);
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
