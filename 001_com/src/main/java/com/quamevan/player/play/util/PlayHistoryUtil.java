/*
 * Builds play-history records from the current video and reads saved ones back. sendPlayHistory
 * copies film, stage and position data into a PlayHistoryBase and posts it on the default EventBus
 * as a DownloadTaskEvent with MSG_PLAYHISTORY_NEWITEM; whoever handles that event does the
 * storing. Each reader opens its own PlayHistoryDBManager and looks a record up by film id, or by
 * film id and stage index. It then derives a resume position or a stage index from that record.
 */
package com.quamevan.player.play.util;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.user.bean.PlayHistory;

import org.greenrobot.eventbus.EventBus;

/**
 * History utils
 */

public class PlayHistoryUtil {

    /**
     * second is the position to record and duration is the total length; HistorySender passes the
     * player's position and duration. Nothing is posted when the event or its film is missing.
     */
    public static void sendPlayHistory(long second, PlayVideoEvent playVideoEvent, long duration) {
        LogUtil.d("Send play history");
        PlayHistoryBase playHistoryBase = new PlayHistoryBase();
        if (playVideoEvent != null && playVideoEvent.getFilmMain() != null) {
            playHistoryBase.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
            playHistoryBase.mImage_url = playVideoEvent.getFilmMain().getImageurl();
            playHistoryBase.mDownload_url = playVideoEvent.getPlayUrl();
            playHistoryBase.mFilmAutoId = playVideoEvent.getFilmMain().getId();

            // The stage fields stay unset when the video has no stage.
            if (playVideoEvent.getFilmStage() != null) {
                playHistoryBase.mFilm_stage_id = playVideoEvent.getFilmStage().getId();
                playHistoryBase.mFilm_stage_index = playVideoEvent.getFilmStage().getStage_index();
                playHistoryBase.mFilm_stage_name = playVideoEvent.getFilmStage().getName();
            }
            playHistoryBase.mGroupFlag = playVideoEvent.getGroupFlag();
            playHistoryBase.mFilm_seconds = duration;
            playHistoryBase.mName = playVideoEvent.getFilmMain().getName();
            // A negative position is stored as 0, so for example -500 becomes 0.
            playHistoryBase.mPlay_seconds = second < 0 ? 0 : second;
            DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_NEWITEM, playHistoryBase);
            EventBus.getDefault().post(downloadTaskEvent);
        } else {
            LogUtil.d("Film info has not be initialized");
        }
    }

    /**
     * A null stageIndex searches by film id alone. Callers below treat a null result as "no
     * record".
     */
    public static PlayHistory getPlayHistory(Context activity, String filmId, Long stageIndex) {
        PlayHistoryDBManager mPlayHistoryDBMgr = new PlayHistoryDBManager(activity);
        PlayHistory playHistory = null;
        if (stageIndex == null) {
            playHistory = mPlayHistoryDBMgr.getPlayHistory(filmId);
        } else {
            playHistory = mPlayHistoryDBMgr.getPlayHistory(filmId, stageIndex);
        }
        return playHistory;

    }

    public static long getPlayHistoryPosition(Context activity, String filmId, Long stageIndex) {
        LogUtil.d("Get position in history to play");
        long position = 0;
        PlayHistory playHistory = getPlayHistory(activity, filmId, stageIndex);
        // A record with no total duration, or a total of 0, gives 0, so playback starts from the
        // beginning. For example, play 30000 with film 0 yields 0, while play 30000 with film
        // 90000 yields 30000.
        if (playHistory != null && playHistory.getFilm_seconds() != null && playHistory.getFilm_seconds() > 0 && playHistory.getPlay_seconds() != null) {
            position = playHistory.getPlay_seconds();
        }
        return position;
    }

    /**
     * The same rule for a record already read: 0 without a record or a known total duration.
     */
    public static long getPlayHistoryPosition(PlayHistory playHistory) {
        if (playHistory != null && playHistory.getFilm_seconds() != null && playHistory.getFilm_seconds() > 0 && playHistory.getPlay_seconds() != null) {
            return playHistory.getPlay_seconds();
        }
        return 0;
    }

    /**
     * Returns null when there is no record or the record has no stage index, so callers can tell
     * "no stage" apart from stage 0.
     */
    public static Long getPlayHistoryStageIndex(Context activity, String filmId, Long stageIndex) {
        Long index = null;
        LogUtil.d("Get stage index in history to play");
        PlayHistory playHistory = getPlayHistory(activity, filmId, stageIndex);
        if (playHistory != null && playHistory.getFilm_stage_index() != null) {
            index = playHistory.getFilm_stage_index();
        }
        return index;
    }


}
