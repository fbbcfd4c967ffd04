/*
 * Carries a player message (an action code plus either an int or an object) and, when handled on
 * the main thread, turns the download play-percent action into a long snackbar on the given view.
 */
package com.quamevan.player.common.event;

import android.view.View;

import com.quamevan.player.common.R;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.AppMessage;

public class PlayerStickyEvent extends StickEvent {

    public PlayerStickyEvent(int action, int arg1) {
        setAction(action);
        setArg1(arg1);
    }

    public PlayerStickyEvent(int action, Object obj) {
        setAction(action);
        setObj(obj);
    }

    @Override
    public void handleEventInMainThread(StickEvent stickEvent, Object extra) {
        switch (stickEvent.getAction()) {
            case AppMessage.MSG_DOWNLOAD_PLAY_PERCENT:
                // Without a View in extra there is no anchor, so the event is dropped;
                // String.valueOf turns a null obj into "null".
                if (extra instanceof View) {
                    SnackbarUtil.showLongSnackBar((View) extra, TextUtil.getString(R.string
                            .play_percent_due_to_dl, String.valueOf(stickEvent.getObj())), 1);
                }
                break;
            default:
        }
    }
}
