/*
 * Repeats a one-second Handler loop that, while not stopped and while the player is playing,
 * reports the playback position through PlayHistoryUtil.sendPlayHistory. start posts a first
 * message that carries a position, and stop ends the loop. setStop removes every pending message
 * with what 0, so a restart never leaves two tick chains running.
 */
package com.quamevan.player.play.util;

import android.os.Handler;
import android.os.Message;

import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;

public class HistorySender extends Handler {
    private boolean isStop = false;
    private PlayerOperator playerOperator;
    private PlayVideoEvent playVideoEvent;

    public HistorySender(PlayerOperator playerOperator, PlayVideoEvent playVideoEvent) {
        this.playerOperator = playerOperator;
        this.playVideoEvent = playVideoEvent;
    }


    @Override
    public void handleMessage(Message msg) {

        if (msg != null) {
            if (!isStop() && playerOperator.isPlaying()) {
                playerOperator.getCurrentPosition();

                // A plain tick (obj null) records the live position, but only once it is above 0.
                // A message from start records its Long position, but only after the player
                // reports that it is initialized.
                if (msg.obj == null && playerOperator.getCurrentPosition() > 0) {
                    PlayHistoryUtil.sendPlayHistory(playerOperator.getCurrentPosition(), playVideoEvent, playerOperator.getDuration());
                }
                //若obj != null, 则表明需要立即发送一次PlayHistory，此时遵从obj进行记录
                else if (msg.obj != null && msg.obj instanceof Long && playerOperator.initializedPlayer()) {
                    PlayHistoryUtil.sendPlayHistory((Long) msg.obj, playVideoEvent, playerOperator.getDuration());
                }
            }
            // The handler reschedules itself every 1000 ms. A message that arrives after stop
            // posts nothing, so the chain ends there.
            if (!isStop()) {
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void setPlayerOperator(PlayerOperator playerOperator) {
        this.playerOperator = playerOperator;
    }

    public void setPlayVideoEvent(PlayVideoEvent playVideoEvent) {
        this.playVideoEvent = playVideoEvent;
    }

    /**
     * (Re)starts the loop; its first message records startPosition (ms) if the player is playing.
     */
    public void start(long startPosition) {
        setStop(false);
        sendMessage(obtainMessage(0, startPosition));
    }

    public void stop() {
        setStop(true);
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
        HistorySender.this.removeMessages(0);
    }

}
