/*
 * Connects the player with the download subsystem over EventBus: static methods post
 * DownloadTaskEvent requests to create tasks, signal play start or stop and stop play tasks, and
 * OnBtTaskHandler interprets the replies for one video. A handler subclass keeps the play task id,
 * the download task id and an initialized flag behind abstract accessors, which
 * handleBtDownloadEvent reads and writes. Status updates for the play task drive preparing
 * progress until the downloaded fraction of the file passes a small threshold, then onPrepared
 * fires once. Task-created feedback whose init url matches the video's origin url records the task
 * id and reports success or an error.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.PlayingFilmInfo;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadMainManager;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayController {
    /**
     * Fraction of the file, 0.01%, that must be downloaded before the play task counts as
     * prepared.
     */
    private static final double initCachePercentage = 0.0001;
    /**
     * Fraction of the file size passed to onPrepared as the buffer size: a 1,000,000,000-byte file
     * gives 2,000,000.
     */
    private static final double btCachePercentage = 0.002;

    //------------------------------------------下载相关-----------------------------------
    public static void download(int taskMode, String url, String initUrl, FilmStage filmStage, FilmMain filmMain) {
        // filmMain must not be null; without a stage, the stage id and name are passed as null.
        download(taskMode, url, initUrl,
                filmMain.getSource(),
                filmMain.getFilm_id(),
                filmStage == null ? null : filmStage.getId(),
                filmStage == null ? null : filmStage.getName(),
                filmMain.getId(),
                filmMain.getImageurl(),
                filmMain.getName());
    }

    /**
     * Builds a task in status 1 and posts it as MSG_DOWNLOAD_REQ_NEWTASK. handleBtDownloadEvent
     * matches TaskCookFeedback only by comparing mInitUrl with its originUrl, and treats taskMode
     * 1 as a play task and 0 or 2 as a pure download.
     */
    public static void download(int taskMode, String url, String initUrl, String source, String film_id, Long stageId, String stage_name, Long filmAutoId, String imageUrl, String name) {
        DownloadTaskBase downloadItem = new DownloadTaskBase();
        downloadItem.mSource = source;
        downloadItem.mDownloadUrl = url;
        downloadItem.mInitUrl = initUrl;
        downloadItem.mFilm_id = film_id;
        // With a null stageId, both stage fields keep their defaults and stage_name is ignored.
        if (stageId != null) {
            downloadItem.mFilm_stage_auto_id = stageId;
            downloadItem.mFilm_stage_name = stage_name;
        }
        downloadItem.mFilm_auto_id = filmAutoId;
        downloadItem.mStatus = new TaskStatus();
        downloadItem.mStatus.mTaskStatus = 1;
        downloadItem.mImgPath = imageUrl;
        downloadItem.mName = name;
        downloadItem.mTaskMode = taskMode;
        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_NEWTASK, downloadItem);
        EventBus.getDefault().post(downloadTaskEvent);
    }

    /**
     * 下载管理的播放中的影片状态通知
     *
     * @param filmMain
     * @param filmStage
     * @param stopPlay  true 影片暂停  ;false 影片开始播放
     */
    public static void sendPlayStateEvent(FilmMain filmMain, FilmStage filmStage, boolean stopPlay) {
        // The film id comes from filmMain or, failing that, from the stage's own film; with
        // neither stage nor film nothing is posted. stopPlay picks the stop-play or start-playing
        // message.
        PlayingFilmInfo playingFilmInfo = new PlayingFilmInfo();
        if (filmStage != null) {
            playingFilmInfo.mFilmStageAutoId = filmStage.getId();
            if (filmMain != null)
                playingFilmInfo.mFilmAutoId = filmMain.getId();
            else
                playingFilmInfo.mFilmAutoId = filmStage.getFilmMain().getId();
        } else if (filmMain != null) {
            playingFilmInfo.mFilmAutoId = filmMain.getId();
        } else {
            return;
        }
        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(stopPlay ? AppMessage.MSG_DOWNLOAD_REP_STOPPLAY : AppMessage.MSG_DOWNLOAD_REP_STARTPLAYING, playingFilmInfo);
        EventBus.getDefault().post(downloadTaskEvent);
    }

    /**
     * 发送停止磁力任务的消息
     */
    public static void sendStopBtDownloadEvent(Long playTaskId) {
        // The task id travels as the event's message data.
        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_STOP_ALLPLAY_TASK, playTaskId);
        EventBus.getDefault().post(downloadTaskEvent);
    }

    public static void handleBtDownloadEvent(DownloadTaskEvent downloadTaskEvent, OnBtTaskHandler onBtTaskHandler, Long autoFilmId, String originUrl) {
        // Forwards to the handler, which must not be null.
        onBtTaskHandler.handleBtDownloadEvent(downloadTaskEvent, autoFilmId, originUrl);
    }

    /**
     * Holds no state of its own: the subclass stores task ids and the initialized flag through
     * these accessors, and handleBtDownloadEvent reads and updates them while dispatching
     * callbacks.
     */
    public abstract static class OnBtTaskHandler {
        public abstract long getPlayTaskId();

        public abstract long getDownloadTaskId();

        public abstract boolean isHasInitialized();

        public abstract void setPlayTaskId(long taskId);

        public abstract void setDownloadTaskId(long taskId);

        public abstract void setHasInitialized(boolean initialized);

        public abstract void onTaskExists();

        public abstract void onOtherUnhandledEvent(DownloadTaskEvent downloadTaskEvent);

        public abstract void onInitialized(String url, String initUrl);

        public abstract void onInitializedError(int errorCode, String errorMsg, String initUrl, Long mInitializedTaskId);

        public abstract void onPrepared(int nBufferSize);

        public abstract void onPrepareProgress(long downloadSpeed, int playPercentage, String downloadSpeedStr, String playPercentageStr);

        /**
         * Default does nothing; called on each status update after preparation unless
         * ifShowProgressAfterBtPrepared returns true.
         */
        public void onInitPlayPosProgress(long downloadSpeed, int playPercentage, String downloadSpeedStr, String playPercentageStr) {
        }

        public boolean ifShowProgressAfterBtPrepared() {
            return false;
        }

        public void onPureDownloadStarted() {

        }

        public void onPureDownloadFailed(int errorCode) {

        }

        /**
         * Message types not listed here, and events for other tasks or urls, are ignored or only
         * logged.
         */
        public void handleBtDownloadEvent(DownloadTaskEvent downloadTaskEvent, Long mVideoAutoId, String originUrl) {
            switch (downloadTaskEvent.mMsgType) {
                case AppMessage.MSG_DOWNLOAD_TASKINFO_UPDATE:
                    if (downloadTaskEvent.mMsgData instanceof TaskStatus) {
                        TaskStatus taskStatus = (TaskStatus) downloadTaskEvent.mMsgData;
                        // Only status updates for the play task are handled here; the pure
                        // download task id is not checked.
                        if (getPlayTaskId() == taskStatus.mTaskId) {
                            // Status 3 or 4 is treated as failure: the text comes from
                            // getTaskError or falls back to the numeric code, and the return skips
                            // the progress handling.
                            if ((taskStatus.mTaskStatus == 4) || taskStatus.mTaskStatus == 3) {
                                String errDesc = DownloadMainManager.getTaskError(UtilBase.getAppContext(), taskStatus.mErrorCode);
                                if (errDesc == null) errDesc = "" + taskStatus.mErrorCode;
                                onInitializedError(taskStatus.mErrorCode, errDesc, null, taskStatus.mTaskId);
                                return;
                            }
                            // Computed in double, so a file size of 0 gives Infinity (reported as
                            // prepared with buffer 0) or, with nothing downloaded, NaN (progress
                            // 0).
                            double downloadProgress = taskStatus.mDownloadSize * 1.0 / taskStatus.mFileSize * 1.0;
                            // Setting the flag first makes onPrepared fire only once until the
                            // subclass resets it.
                            if (!isHasInitialized() && downloadProgress > initCachePercentage) {
                                setHasInitialized(true);
                                int nBufferSize = (int) (taskStatus.mFileSize * btCachePercentage);
                                onPrepared(nBufferSize);
                            } else if (!isHasInitialized()) {
                                // Scales progress toward the threshold onto 0-100: 0.00005 of the
                                // file gives 50; anything outside that range is forced to 100.
                                int playPercentage = (int) (100 * downloadProgress / initCachePercentage);
                                if (playPercentage < 0 || playPercentage > 100) {
                                    playPercentage = 100;
                                }
                                onPrepareProgress(taskStatus.mDownloadSpeed, playPercentage, TextUtil.formatSize(taskStatus.mDownloadSpeed) + "/s  ", playPercentage + "%");
                            } else {
                                // After preparation, progress is sent with percentage 0 and empty
                                // text unless the subclass asks otherwise.
                                if (!ifShowProgressAfterBtPrepared()) {
                                    onInitPlayPosProgress(taskStatus.mDownloadSpeed, 0,
                                            TextUtil.formatSize(taskStatus.mDownloadSpeed) + "/s  ", "");
                                }
                            }
                        }
                    }
                    break;
                case AppMessage.MSG_DOWNLOAD_TASKISEXIST:
                    if (downloadTaskEvent.mMsgData instanceof DownloadTaskBase) {
                        DownloadTaskBase downloadTaskBase = (DownloadTaskBase) downloadTaskEvent.mMsgData;
                        if (mVideoAutoId == downloadTaskBase.mFilm_auto_id) {
                            onTaskExists();
                        }
                    }
                    break;
                case AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK:
                case AppMessage.MSG_DOWNLOAD_REPORT_DOWNLOADPLAY:
                    if (downloadTaskEvent.mMsgData instanceof TaskCookFeedback) {
                        TaskCookFeedback taskCookFeedback = ((TaskCookFeedback) downloadTaskEvent.mMsgData);
                        // A play-mode reply for this video: the task id is stored before the error
                        // check, so later status updates for that task are matched even after a
                        // failed start.
                        if (taskCookFeedback.mTaskMode == 1 &&
                                !TextUtil.isEmpty(taskCookFeedback.mInitUrl) &&
                                taskCookFeedback.mInitUrl.equals(originUrl)) {
                            setPlayTaskId(taskCookFeedback.nTaskId);
                            if (taskCookFeedback.nErrorCode == DownloadManagerXL.XL_NO_ERROR) {
                                onInitialized(taskCookFeedback.mPlayUrl, taskCookFeedback.mInitUrl);
                                LogUtil.d("Succeed add new Task:", taskCookFeedback.nTaskId, taskCookFeedback.mPlayUrl);
                            } else {
                                String errDesc = DownloadMainManager.getTaskError(UtilBase.getAppContext(), taskCookFeedback.nErrorCode);
                                if (errDesc == null) errDesc = "" + taskCookFeedback.nErrorCode;
                                onInitializedError(taskCookFeedback.nErrorCode, errDesc, taskCookFeedback.mInitUrl, taskCookFeedback.nTaskId);
                            }
                        } else if (getDownloadTaskId() != taskCookFeedback.mAutoId &&
                                (taskCookFeedback.mTaskMode == 0 ||
                                        taskCookFeedback.mTaskMode == 2)
                                && !TextUtil.isEmpty(taskCookFeedback.mInitUrl) &&
                                taskCookFeedback.mInitUrl.equals(originUrl)) {
                            // Stored so that a repeat reply carrying the same auto id fails the
                            // check above and is only logged.
                            setDownloadTaskId(taskCookFeedback.mAutoId);
                            if (taskCookFeedback.nErrorCode == DownloadManagerXL.XL_NO_ERROR) {
                                onPureDownloadStarted();
                            } else {
                                onPureDownloadFailed(taskCookFeedback.nErrorCode);
                            }
                        } else {
                            // Replies for other urls or modes are only logged.
                            LogUtil.d("Strange feedback", taskCookFeedback.mTaskMode, taskCookFeedback.strUrl + "\n", originUrl);
                        }
                    }
                    break;
                case AppMessage.MSG_APP_NOTENGOUGHSPACE:
                    // Not-enough-space is passed unchanged to the subclass.
                    onOtherUnhandledEvent(downloadTaskEvent);
                    break;
            }
        }
    }


}
