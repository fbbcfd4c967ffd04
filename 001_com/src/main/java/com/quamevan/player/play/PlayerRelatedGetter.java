/*
 * Gives a play screen's collaborators access to its content view, play event, player operator and
 * play-duration report data, with an episode list that implementers may supply.
 */
package com.quamevan.player.play;

import android.view.View;

import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;

import java.lang.ref.WeakReference;

public interface PlayerRelatedGetter {
    View getContentView();
    PlayVideoEvent getPlayVideoEvent();
    PlayerOperator getPlayerOperator();
    VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt();

    /**
     * The screen's episode list; an empty reference where there is none.
     */
    default WeakReference<VideoPlayEpisodeFragment> getEpisodeFragment() {
        return new WeakReference<>(null);
    }
}
