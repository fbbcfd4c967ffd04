/*
 * Wraps a SuperPlayer found inside a host content view and exposes playback, layout,
 * failure-retry, episode-panel and ad-slot operations over it, so callers do not reach into its
 * video view or media controller themselves. initPlayerViews has to run first: it looks up the
 * player and the overlay views, and until then the methods that guard on superPlayer or a view
 * being null do nothing. The play overloads cache the last URL and headers, which resumePlay and
 * changeOptions replay after the video view is recreated. Failures go through the five-argument
 * onFailed, which may post a PlayVideoEvent for another source, and otherwise through the
 * three-argument onFailed, which shows or hides the retry card. The pausedInBackground flag links
 * lifecycle pauses with the next start or resume, and preCtr and videoPauseAdCtr drive the
 * pre-roll and pause ad containers.
 */
package com.quamevan.player.play.controller

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.support.v7.widget.CardView
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.common.DimensUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.StatusBarUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ViewUtils
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.common.ad.controller.VideoCompleteAdCtr
import com.quamevan.player.common.ad.controller.VideoPauseAdCtr
import com.quamevan.player.common.ad.controller.VideoPreAdCtr
import com.quamevan.player.common.utils.SettingAttributeUtil
import com.quamevan.player.paly.PlayVideoEvent
import com.quamevan.player.play.EpisodeInsidePlayerFragment
import com.quamevan.player.play.OriginOperator
import com.quamevan.player.play.PlayerRelatedGetter
import com.quamevan.player.play.R
import com.quamevan.player.play.SettingsDialogFragment
import com.quamevan.player.play.VideoPlayInfoReportUtil
import com.quamevan.player.play.VideoViewUtil
import com.quamevan.player.play.widget.JSnackBarUtil
import com.quamevan.player.play.widget.MediaController
import com.quamevan.player.play.widget.SuperPlayer
import com.quamevan.player.utils.VideoBaseInfoReportUtil
import com.me.jpacg.videoproxy.PlayProxyManager
import com.me.jpacg.videoproxy.VideoProxyServer
import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.bean.FilmStage
import org.greenrobot.eventbus.EventBus
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.lang.ref.WeakReference
import java.net.ServerSocket
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class PlayerOperator {
    companion object {
        /**
         * Looks up the stage with the same stage_index from the source of the film that is
         * currently playing, using the app context for the database query. It returns the given
         * stage unchanged when there is no current event, when the event lacks a stage or film
         * main, or when the database returns null.
         */
        fun getSameSourceStage(context:Context,playerRelatedGetter: PlayerRelatedGetter,filmStage: FilmStage): FilmStage {

            val playVideoEvent=playerRelatedGetter.playVideoEvent?:return filmStage
            if(playVideoEvent.filmStage==null|| playVideoEvent.filmMain==null) return filmStage
            return FilmDBUtil.getFilmStage(
                UtilBase.getAppContext(),
                playVideoEvent.filmMain.film_id,
                filmStage.stage_index,
                playVideoEvent.filmMain.source
            )?:filmStage
        }
        /**
         * Switches playback to another stage. It first records a play-count report for the stage
         * being left. If stage is not null, it then tears down the current playback, covers the
         * player with a message, and posts a PlayVideoEvent for the new stage. Whatever subscribes
         * to that event starts the new stage. Nothing happens at all when the operator, the event
         * or the duration record is missing.
         */
        fun changeStage(
            context:Context,
            stage: FilmStage?,
            playerRelatedGetter: PlayerRelatedGetter
        ) {
            val playerOperator= playerRelatedGetter.playerOperator
            val playVideoEvent=playerRelatedGetter.playVideoEvent
            val playDurationExt= playerRelatedGetter.playDurationExt
            if(playVideoEvent==null|| playDurationExt==null) return
            if(playerOperator==null){
                return
            }
            // The cached position and duration are copied before releaseVideoView runs, so the
            // report describes where playback stood when the switch was requested.
            playDurationExt.videoCurrentPos=playerOperator.cachedCurrentPos
            playDurationExt.videoDuration=playerOperator.cachedDuration
            VideoPlayInfoReportUtil.reportPlayCount(
                context,
                playVideoEvent, playDurationExt
            )
            // A null stage means the call only reports the play count and leaves the current
            // playback alone.
            if(stage==null){
                return
            }
            // Passing false pauses the view without releasing it, and both ad slots are closed
            // before the change cover is shown. closePreAd(true) may also drop the pre-roll
            // interval record for the stage being left.
            playerOperator.releaseVideoView(false)
            playerOperator.closePauseAd()
            playerOperator.closePreAd(true)
            // For a film whose channel_id equals 3, the stage name is passed through
            // TextUtil.convertDateFormat from the yyyyMMdd pattern to the other pattern, with
            // stage.name as its last argument. All other films show the name unchanged.
            if(stage.filmMain.channel_id==null|| stage.filmMain.channel_id!=3L){
                playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_change_to_play_other_stage, stage.name))
            }else{
                playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_change_to_play_other_stage,
                    TextUtil.convertDateFormat("yyyyMMdd","MM-dd期",stage.name,stage.name)))
            }

            // Only filmStage and isLive are filled in. The receiver of the event resolves the URL
            // and the rest of the playback details.
            val event=PlayVideoEvent()
            event.filmStage=stage
            event.isLive=false
            EventBus.getDefault().post(event)
            return

        }
        /**
         * A single proxy server shared by every PlayerOperator through the companion object. It
         * starts with listeners that do nothing, and playWithProxy stops it and replaces it on
         * each call.
         */
        var proxy: VideoProxyServer = VideoProxyServer(
            0,
            object : PlayProxyManager.ProxyListener{
                override fun onProxyError(errorCode: Int, errorMsg: String) {

                }

                override fun onProxyServerCreated(socket: ServerSocket) {

                }

            }
        )
    }
    /**
     * Written by callers. changeStage copies both values into the play-duration record before
     * reporting.
     */
    var cachedDuration=0L
    var cachedCurrentPos=0L

    /**
     * Read by closePreAd. While this is false, closing with clear=true removes the stored show
     * interval for the current stage.
     */
    var isPreAdEnded:Boolean=false
    /**
     * Holds the last raw secondary progress passed to setSecondProgress. releaseVideoView resets
     * it to 0 when it fully releases.
     */
    private val secondProgress: AtomicInteger =AtomicInteger(0)
    private var videoEndAdCtr: VideoCompleteAdCtr?=null
    private var videoPauseAdCtr: VideoPauseAdCtr?=null
    /**
     * Set by the three-argument onFailed while the retry card is visible. While it is true,
     * resumePlay refuses to resume and pauses the view if it is still playing.
     */
    var isShowIngRetry:Boolean=false
        private set
    /**
     * Records whether the last pause came from the host's onPause. start keeps the view paused
     * while it is set, and resumePlayIfPauseInBg reads it and clears it.
     */
    private val pausedInBackground: AtomicBoolean = AtomicBoolean(false)
    /**
     * When this is false, the three-argument onFailed changes nothing: neither the retry card nor
     * the retry flag is touched.
     */
    private var enableErrorListener=true
    var playerListener: PlayerListener?=null
        private set
    private var preCtr: VideoPreAdCtr?=null
    /**
     * Headers used in the last play call. They are replayed together with cacheUrl by resumePlay
     * and changeOptions.
     */
    private var cacheHeaders: Map<String,String>?=null
    /**
     * URL used in the last play call. resumePlay returns false while this is still null.
     */
    private var cacheUrl:String?=null
    private var contentView:View?=null
    private var loadingWrapper: CardView?=null
    private var downloadRateView: TextView?=null
    private var loadRateView: TextView?=null
    private var videoPlayPauseAd: ViewGroup?=null
    private var videoPlayEndAd: ViewGroup?=null
    private var videoPlayPreAd: ViewGroup?=null

    private var chooseEpisodeBtn: TextView?=null
    private var episodeContainer: ViewGroup?=null
    private var superPlayer: SuperPlayer?=null
    private var videoChangeCover: RelativeLayout?=null
    private var videoChangeLoading: TextView?=null
    private var retryBtn: TextView?=null
    private var retryWrapper: RelativeLayout?=null
    /**
     * Id of the current play request. The onFailed overloads compare incoming ids against it so
     * that a failure from a superseded request does not show the retry card.
     */
    var playId = -1
    /**
     * The event currently being played. It is the source for failure reports, source switching,
     * pre-roll ad keys and whether the episode button is offered.
     */
    var cachePlayVideoEvent: PlayVideoEvent?=null
    /**
     * Original height of the controller's top bar, captured the first time showFullScreen runs on
     * older API levels so that the status-bar height can be added and removed again.
     */
    private var controllerTopHeight=0
    /**
     * Per-instance switch that is combined with the global auto-switch setting in the
     * five-argument onFailed.
     */
    var isIfAutoSwitchOrigin=true
    val originOperator=OriginOperator()
    var playDurationExt: VideoBaseInfoReportUtil.PlayDurationExt?=null
    /**
     * Sources already tried for the current film. The five-argument onFailed adds to it and passes
     * it on with the event for the next source.
     */
    private var usedOrigins:MutableSet<String>?=null


    fun setUsedOrigins(set: MutableSet<String>?){
        this.usedOrigins=set
    }
    /**
     * Creates an empty LinkedHashSet on first use and stores it, so callers add to the same set
     * that is later attached to events. The set keeps insertion order.
     */
    fun getUsedOrigins():MutableSet<String>?{
        this.usedOrigins= this.usedOrigins?:LinkedHashSet()
        return this.usedOrigins
    }
    /**
     * Reported as 0 unless the video view exists and is in its playback state.
     */
    val currentPosition: Int
        get() {
            return if (superPlayer == null
                || superPlayer?.videoView == null
                || !superPlayer!!.videoView!!.isInPlaybackState()
            )
                0 else superPlayer!!.videoView!!.currentPosition
        }

    fun isForcePause(): Boolean {
        return superPlayer != null && superPlayer!!.videoView != null && superPlayer!!.videoView!!.isForcePause()
    }

    /**
     * Reported as 0 outside the playback state, and also when the view reports a negative
     * duration.
     */
    val duration: Int
        get() {
            return if (superPlayer == null
                || superPlayer?.videoView == null
                || !superPlayer!!.videoView!!.isInPlaybackState()
            ) 0 else if (superPlayer == null || superPlayer!!.videoView == null
                || superPlayer!!.videoView!!.duration < 0)
                0
            else superPlayer!!.videoView!!.duration
        }
    val isPlaying: Boolean
        get() {
            return superPlayer != null && superPlayer!!.videoView != null && superPlayer!!.videoView!!.isPlaying()
        }

    /**
     * Reads the speed from the media controller, while setSpeed writes to the video view. Without
     * a controller the value is 1.0.
     */
    fun getSpeed(): Float {
        return if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.getSpeed() else 1.0f
    }

    fun setSpeed(speed: Float){
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setSpeed(speed)
        }
    }
    val isInPlaybackState: Boolean
        get() {
            return superPlayer != null
                    && superPlayer!!.videoView != null
                    && superPlayer!!.videoView?.isInPlaybackState()?:false
        }
    /**
     * A frame grab from the video view, available only while it is in its playback state.
     * Otherwise the value is null.
     */
    val playerShot: Bitmap?
        get() {
            if (superPlayer != null && this.isInPlaybackState ) {
                return superPlayer!!.videoView!!.bitmap
            }
            return null
        }
    /**
     * Fetches the pre-roll controller instance lazily. The value is false only when the instance
     * is missing or reports itself disabled.
     */
    val isPreAdEnable: Boolean
        get() {
            if (preCtr == null) {
                preCtr = VideoPreAdCtr.instance();
            }
            return preCtr?.isEnable() ?: false
        }

    /**
     * The same text goes to the controller both as the file name and as the video name.
     */
    fun setVideoName(videoName: String){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setFileName(videoName)
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setVideoName(videoName)
        }
    }

    fun showController(){

        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.show()
        }
    }

    /**
     * showPlayerInitViews and showEpisodes call this with a timeout of 0.
     */
    fun showController(timeout: Int) {

        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.show(timeout)
        }
    }

    fun setNextBtnVisibility(visibility: Int){
        if (superPlayer != null
            && superPlayer!!.mCustomMediaController != null
            && superPlayer!!.mCustomMediaController!!.img_next != null
        ) {
            superPlayer!!.mCustomMediaController!!.img_next!!.visibility = visibility
        }
    }

    /**
     * Switches the player between full-screen and inline layout. Outside live mode, the inline
     * height is a 16:9 strip of the screen width: a width of 1080 gives 1080 / 16 * 9 = 607.5,
     * truncated to 607. Full screen uses MATCH_PARENT instead. It also updates the controller UI,
     * the episode button, the pre-roll ad margin, the top bar on old API levels and the pause ad
     * size.
     */
    fun showFullScreen(
        context:Context,
        isFullScreen: Boolean
    ){
        val vpl: ViewGroup.LayoutParams?
        if (superPlayer == null) {
            return
        }
        // In live mode the player's layout params are left untouched and only the rest of the UI
        // is adjusted.
        val isLiveMode = superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.isLiveMode()
        if (!isLiveMode) {
            val lp = superPlayer?.layoutParams
            val w = context.resources.displayMetrics.widthPixels
            val h = (w / 16f * 9f).toInt()
            if (lp != null) {
                lp!!.height = if (isFullScreen) ViewGroup.LayoutParams.MATCH_PARENT else h
            }
            if (superPlayer != null) {
                superPlayer!!.layoutParams = lp
            }
            if (superPlayer != null) {
                superPlayer!!.requestLayout()
            }
        }

        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setFullScreenUI(isFullScreen)
        }


        // The episode button is offered only in full screen, and only for a film whose stage_count
        // is above 0. Leaving full screen also hides an open episode panel. Films without stages
        // never show either control.
        if (cachePlayVideoEvent != null && cachePlayVideoEvent?.filmMain != null && (cachePlayVideoEvent!!.filmMain.stage_count ?: 0L) > 0L) {
            if (!isFullScreen && episodeContainer != null) {
                episodeContainer!!.visibility = View.GONE
            }
            if (chooseEpisodeBtn != null) {
                chooseEpisodeBtn!!.visibility = if (isFullScreen) View.VISIBLE else View.GONE
            }
        } else {
            if (chooseEpisodeBtn != null) {
                chooseEpisodeBtn!!.visibility = View.GONE
            }
            if (episodeContainer != null) {
                episodeContainer!!.visibility = View.GONE
            }
        }
        // The view inside the pre-roll container is found by resource name at runtime. In full
        // screen it has no margins. Inline, its top margin equals the status-bar height, and its
        // other margins are kept.
        if (!(superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.isLiveMode())) {
            val idv =  UtilBase.getAppContext().getResources().getIdentifier(
                "ifly_ad_layout_top", "id",
                UtilBase.getAppContext().packageName
            );
            val singleAdView = if (videoPlayPreAd != null) videoPlayPreAd!!.findViewById<View>(idv) else null;
            if (singleAdView != null) {
                if (isFullScreen) {
                    ( singleAdView!!.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0);
                } else {

                    val vl = singleAdView.layoutParams as ViewGroup.MarginLayoutParams;
                    vl.setMargins(vl.leftMargin, StatusBarUtil.getStatusBarHeight(context), vl.rightMargin, vl.bottomMargin);
                }

            }
        }
        // On API 18 and below, the top bar is grown by the status-bar height in full screen and
        // padded down by the same amount. For example, a base of 120 with a status bar of 60 gives
        // a height of 180 with 60 of top padding. Inline mode restores the base height that was
        // captured once in controllerTopHeight.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val rootTopBar = if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.topBar else null;
            if (rootTopBar != null) {
                val statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
                val rootTopBarParams = rootTopBar!!.layoutParams;
                if (controllerTopHeight == 0) {
                    controllerTopHeight = rootTopBarParams.height
                }
                if (isFullScreen) {
                    rootTopBarParams.height = controllerTopHeight + statusBarHeight;
                    rootTopBar!!.setPadding(0, statusBarHeight, 0, 0);
                } else {
                    rootTopBarParams.height = controllerTopHeight;

                    rootTopBar!!.setPadding(0, 0, 0, 0);
                }

            }
        }
        // The pause ad uses the larger dimension in full screen and the smaller one inline. Its
        // width is set to 0 in both cases before a relayout is requested.
        if (videoPlayPauseAd != null) {
            vpl = videoPlayPauseAd!!.layoutParams
            if (isFullScreen) {
                vpl?.height = DimensUtil.getDimen(R.dimen.video_play_pause_ad_height_big).toInt()
                vpl?.width = 0;
            } else {
                vpl?.height = DimensUtil.getDimen(R.dimen.video_play_pause_ad_height).toInt()
                vpl?.width = 0;
            }
            if (videoPlayPauseAd != null) {
                videoPlayPauseAd!!.requestLayout()
            }
        }
        // The navigation bar is hidden only when going full screen with an Activity context. The
        // controller's hidden listener repeats this each time the controller hides.
        if (context is Activity && isFullScreen) {
            VideoViewUtil.hideBottomUIMenu((context as Activity))
        }
    }

    /**
     * Undoes showPlayerInitViews and also clears the cover text, which hideVideoChangeLoading
     * leaves in place.
     */
    fun hidePlayerInitViews() {
        if (loadingWrapper != null) {
            loadingWrapper!!.visibility = View.GONE
        }
        if (videoChangeCover != null) {
            videoChangeCover!!.visibility = View.GONE
        }
        if (videoChangeLoading != null) {
            videoChangeLoading!!.text = ""
        }
    }

    @JvmOverloads
    fun showPlayerInitViews(
        text: String?=null
    ){
        onFailed(false, null, null)
        if (loadingWrapper != null) {
            loadingWrapper!!.visibility = View.GONE
        }
        if (videoChangeCover != null) {
            videoChangeCover!!.visibility = View.VISIBLE
        }
        showController(0)
        if (text != null) {
            if (videoChangeLoading != null) {
                videoChangeLoading!!.text = text
            }
        }
    }

     /**
      * Attaches the media controller to the activity with the given layout params. The hidden
      * listener holds the activity only through a WeakReference, so the controller does not keep
      * the activity reachable. When the controller hides while the player height is MATCH_PARENT
      * (the full-screen state set by showFullScreen) outside live mode, the navigation bar is
      * hidden again.
      */
     fun initController(
        context:Activity,
        lp:ViewGroup.LayoutParams){
        val weakActivity = WeakReference(context)
        if (superPlayer != null ) {
            superPlayer!!.initController(context)
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.layoutParams = lp
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setOnHiddenListener(object : MediaController.OnHiddenListener {
                    override fun onHidden() {
                        val isLiveMode = superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.isLiveMode()
                        if (isLiveMode) {
                            return
                        }
                        val lp = superPlayer?.layoutParams
                        if (weakActivity.get() != null && lp != null && lp!!.height ==
                            ViewGroup.LayoutParams.MATCH_PARENT
                        ) {
                            VideoViewUtil.hideBottomUIMenu((weakActivity.get()))
                        }
                    }
                })
        }
    }

    /**
     * Routes the player's info, buffering, prepared, error, network, completion-of-act, screenshot
     * and pause/resume callbacks, plus clicks on the episode button, to one PlayerListener.
     * Position changes go to a separate listener. The listener is stored even when no player
     * exists yet, but it is registered only on views that initPlayerViews has already found.
     */
    fun initListeners(
            listener: PlayerListener,
        positionChangeListener: MediaController.OnPositionChangeListener
        ){
            playerListener=listener
        if (superPlayer != null
            && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setOnInfoListener(listener)
        }
        if (superPlayer != null
            && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setOnBufferingUpdateListener(listener)
        }
        if (superPlayer != null
            && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setOnPreparedListener(listener)
        }
        if (superPlayer != null) {
            superPlayer!!.setOnErrorListener(listener)
        }
        if (superPlayer != null) {
            superPlayer!!.setOnNetChangeListener(listener)
        }
        if (superPlayer != null) {
            superPlayer!!.setOnPositionChangeListener(positionChangeListener)
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setScreenShotListener(listener)
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setOnPauseAndResumeClickListener(listener)
        }
        if (superPlayer != null) {
            superPlayer!!.setOnActCompleteListener(listener)
        }
        if (chooseEpisodeBtn != null) {
            chooseEpisodeBtn!!.setOnClickListener(listener)
        }

    }

    fun setOnCompleteListener(
        listener: IMediaPlayer.OnCompletionListener){
        if (superPlayer != null) {
            superPlayer!!.setOnCompletionListener(listener)
        }
    }

    fun initNextStageListeners(
        nextStageListener: SuperPlayer.OnNextStageListener
        ){
        if (superPlayer != null) {
            superPlayer!!.setOnNextStageListener(nextStageListener)
        }
    }
    /**
     * Gives the video view input focus so that key events reach it.
     */
    fun init(){
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.requestFocus()
        }
    }
    /**
     * Hides the cover and stops its text animation, but keeps the text so a later
     * showPlayerInitViews(null) shows it again.
     */
    fun hideVideoChangeLoading() {
        if (videoChangeCover != null) {
            videoChangeCover!!.visibility = View.GONE
        }
        if (videoChangeLoading != null) {
            videoChangeLoading!!.clearAnimation()
        }
    }
    /**
     * 取消视频缓冲显示
     */
    fun hideBufferingProgress() {
        if (loadingWrapper != null) {
            loadingWrapper!!.visibility = View.GONE
        }
    }

    /**
     * Resets the UI to the loading cover and posts a fresh PlayVideoEvent built from the failed
     * event's URL, real film id, film main, stage id and stage. The first constructor argument is
     * false. The subscriber to that event restarts playback.
     */
    fun retryPlay(
        context:Context,
        event: PlayVideoEvent
        ){
        showPlayerInitViews(null)
        onFailed(false, null, null)
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.show(0)
        }
        EventBus.getDefault().post(PlayVideoEvent(
            false,
            event.url,
            event.realFilmID,
            event.filmMain,
            event.filmStageId,
            event.filmStage
        ))

    }
    /**
     * Shorthand for a pause that is not coming from the host's onPause, so a later start is not
     * held back by it.
     */
    fun pause(force: Boolean){
        pause(force, false);
    }
    /**
     * The background flag is overwritten when the view is not force-paused, or when it is
     * force-paused but out of its playback state. For example, after a forced pause during
     * playback, a call from onPause leaves the flag as it was. The player itself is paused in
     * every case through VideoViewUtil.
     */
    fun pause(force: Boolean, fromOnPause: Boolean=false){
        if (!isForcePause()) {
            pausedInBackground.set(fromOnPause);
        } else if (superPlayer != null && superPlayer!!.videoView != null && !superPlayer!!.videoView!!.isInPlaybackState()) {
            pausedInBackground.set(fromOnPause);
        }
        VideoViewUtil.pause(superPlayer, force);
    }
    fun isPausedInBackground(): Boolean{
        return pausedInBackground.get();
    }
    fun recreatePlayer(){
        if (superPlayer != null) superPlayer!!.recreateVideoView()
    }

    fun resetState(){
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.resetState()
        }
    }
    /**
     * Resumes after an interruption, returning true only if it acted. It gives up when there is no
     * cached URL or player, when neither the requested nor the current position is positive, or
     * while the retry card is showing. If the requested position is not positive, a non-live
     * stream falls back to the view's current position: a request of 0 with the view at 42000
     * resumes at 42000.
     */
    fun resumePlay(
        _currentPlayPosition: Int,
        recreatePlayer: Boolean,
        isLive: Boolean
    ): Boolean{
        var currentPlayPosition=_currentPlayPosition
        if (cacheUrl == null || superPlayer == null || superPlayer!!.videoView == null) {
            return false
        }
        if (currentPlayPosition <= 0 && (superPlayer?.videoView?.currentPosition ?: 0) <= 0) {
            return false
        }
        if (isShowIngRetry) {
            if ((superPlayer?.videoView?.isPlaying?:false)) {
                this.pause(true)
            }
            return false
        } else {
            // A view that is not playing is paused without force before the position is read.
            if (superPlayer?.videoView?.isPlaying != true) {
                this.pause(false)
            }
            val cp = superPlayer?.videoView?.currentPosition ?: 0
            if (!isLive && currentPlayPosition <= 0 && cp > 0) {
                currentPlayPosition = cp
            }

            // Recreating the view loses its duration, so the duration is read first and written to
            // the controller's end-time label both before and after recreation. The cached URL is
            // then replayed from the resolved position, or from -1 for a live stream with no
            // position, or from 0 otherwise.
            if (recreatePlayer) {
                if (superPlayer != null && superPlayer?.mCustomMediaController != null) superPlayer?.mCustomMediaController?.show()
                val duration = if (superPlayer != null && superPlayer?.videoView != null) superPlayer!!.videoView!!.duration else 0
                if (superPlayer != null && superPlayer?.mCustomMediaController != null) superPlayer?.mCustomMediaController?.setEndTime(duration)
                this.recreatePlayer()
                if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.setCurrentTime(
                    currentPlayPosition
                )
                if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.setEndTime(duration)
                // The start flag comes from resumePlayIfPauseInBg, so playback starts here only if
                // the last pause came from the background, and that flag is consumed by this call.
                if (cacheUrl != null) play(
                    cacheUrl!!, if (currentPlayPosition > 0) currentPlayPosition.toLong() else if (isLive) -1L else 0L,
                    cacheHeaders, resumePlayIfPauseInBg()
                );
            } else {
                // Without recreation, non-live streams seek to the resolved position and the
                // existing view is started with the same one-shot background flag.
                if (!isLive && superPlayer != null && superPlayer!!.videoView != null) superPlayer!!.videoView!!.seekTo(
                    currentPlayPosition
                )
                if (superPlayer != null && superPlayer!!.videoView != null) superPlayer!!.videoView!!.start(resumePlayIfPauseInBg())
            }
            return true;

        }
    }
    /**
     * Reads the background-pause flag and clears it in the same call, so it returns true at most
     * once for each background pause.
     */
    fun resumePlayIfPauseInBg(): Boolean {
        return if (pausedInBackground.get()) {
            pausedInBackground.set(false);
            true;
        } else false;
    }

    /**
     * Closes the pause ad and caches the URL and headers before handing them to the player. A
     * later resume or option change therefore replays this URL even when the player call itself
     * does nothing. No player options are passed.
     */
    fun play(
        url:String,
        pos:Long,
        headers: Map<String,String>?,
        start:Boolean=true
    ){
        closePauseAd()
        cacheUrl = url
        cacheHeaders = headers
        if(superPlayer!=null)
        superPlayer?.play(url, pos, headers,null,start)
    }
    /**
     * Plays the URL through a new local proxy. All earlier play proxies and the shared server are
     * stopped first. The Handler belongs to the calling thread's Looper, so both proxy callbacks
     * are posted back to that thread. The returned future is kept in PlayProxyManager.playProxies
     * so that a later call can stop it.
     */
    fun playWithProxy(
        url:String,
        pos:Long,
        headers: Map<String,String>?,
        start:Boolean=true
    ){
        val handler=Handler()
        PlayProxyManager.stopPlayProxies();
        proxy.stop();
        proxy = VideoProxyServer(0, object : PlayProxyManager.ProxyListener {
            override fun onProxyError(errorCode: Int, errorMsg: String) {
                // fall back to the original address when the proxy fails
                handler.post { this@PlayerOperator.play(url, pos, headers, start) }
            }

            override fun onProxyServerCreated(socket: ServerSocket) {
                // play through the local proxy once it is listening
                handler.post {
                    // The proxy listens on the loopback address at the port of the socket it
                    // created, and the player is pointed there with the same position, headers and
                    // start flag.
                    this@PlayerOperator.play("http://127.0.0.1:" + socket.localPort, pos, headers, start)
                }
            }
        })
        proxy.setPlayUrl(url)
        synchronized(this) {
            val fu = proxy.start(PlayProxyManager.playProxyService);
            if (fu != null) PlayProxyManager.playProxies.add(fu);
        }
    }
    /**
     * Caches the URL and headers like the other overload, but leaves the pause ad alone. It
     * applies live mode or pure mode after handing the URL to the player.
     */
    fun play(
        url:String,
        pos:Long,
        headers: Map<String,String>,
        start:Boolean,
        isLive:Boolean,
        isPureVideo:Boolean
    ){

        cacheUrl = url
        cacheHeaders = headers
        if(superPlayer!=null)
        superPlayer?.play(url, pos, headers,null,start,isLive)
        if (isLive) {
            applyLiveMode()
        }
        if (isPureVideo) {
            applyPureMode()
        }
    }
    /**
     * Fixes start at true, so this overload always begins playback once the player is ready.
     */
    fun play(
        url:String,
        pos:Long,
        headers: Map<String,String>?
    ){
        play(url,pos,headers,true)
    }
    fun setOnActCompleteListener(
        listener: SuperPlayer.OnActCompleteListener){
        if (this.superPlayer != null) if (this.superPlayer != null) superPlayer!!.setOnActCompleteListener(
            listener
        )
    }
    fun applyPureMode(){
        if (superPlayer != null) superPlayer!!.applyPureMode()
    }

    /**
     * Besides switching the player to live mode, it hides the load-rate text.
     */
    fun applyLiveMode(){
        if (superPlayer != null) superPlayer!!.applyLiveMode()
        if (loadRateView != null) {
            loadRateView!!.visibility = View.GONE
        }
    }
    fun registerVolumeChangeReceiver(
        context:Context){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.registerVolumeChangeReceiver(context)
        }
    }
    fun setEnable(enabled: Boolean){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setEnabled(enabled)
        }
    }

    /**
     * Pauses with force in every case where a player and video view exist. With release=true and a
     * URL already set, it also pauses the view and then releases it, or stops playback if it is
     * out of its playback state, on a new thread. It stops the progress listener and zeroes the
     * secondary progress. The state check runs when that thread starts, not at call time. An
     * IllegalStateException from any step is logged rather than thrown.
     */
    fun releaseVideoView(release: Boolean){
        if(superPlayer==null||superPlayer?.videoView==null) return
        try {
            this.pause(true)
            if (release && superPlayer != null && superPlayer!!.isHasSetUrl()) {
                if (superPlayer != null && superPlayer!!.videoView != null) superPlayer!!.videoView!!.pause(
                    true
                )
                Thread(object : Runnable {
                        override fun run() {
                            if (superPlayer != null && superPlayer!!.videoView != null && superPlayer!!.videoView!!.isInPlaybackState()) {
                                superPlayer?.videoView?.release(true)
                            } else {
                                superPlayer?.videoView?.stopPlayback()
                            }
                        }
                    }).start()
                stopProgressListener()
                setSecondProgress(0)
            }
        } catch (ex: IllegalStateException) {
            LogUtil.e(ex)
        }
    }
    fun stopProgressListener(){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.stopProgressListener()
    }
    fun startProgressListener() {
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) superPlayer!!.mCustomMediaController!!.startProgressListener()
    }
    fun doPlayEndAction() {
        if (superPlayer != null) superPlayer!!.doPlayEndAction()
    }


    fun showBattery(battery: Int, isCharging: Boolean){
        if (superPlayer == null) {
            return
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.showBattery(battery, isCharging)
        }
    }

    fun unregisterNetReceiver(){
        if (superPlayer == null) {
            return
        }
        if (superPlayer != null) superPlayer!!.unregisterNetReceiver()
    }
    fun unregisterVolumeChangeReceiver(
        context:Context){
        if (superPlayer == null) {
            return
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.unregisterVolumeChangeReceiver(context)
        }
    }
    /**
     * Acts only when the controller's callBack() returns true. It then finishes the hosting
     * activity, pauses, fully releases the video view and unregisters the volume receiver from the
     * player's context.
     */
    fun doBackPressAction(){
        if (superPlayer == null) {
            return
        }
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.callBack()) {
            val actv= ViewUtils.getActivityFromContext(superPlayer?.context)
            actv?.finish()
            this.pause(true)
            releaseVideoView(true)
            if (superPlayer != null && superPlayer!!.context != null) {
                unregisterVolumeChangeReceiver(superPlayer!!.context)
            }
        }
    }
    fun showTime(){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.showTime()
        }
    }
    /**
     * Must run before the other methods. The cover, cover text, retry button and retry card are
     * looked up inside the player. The buffering indicator, rate texts, ad containers and episode
     * controls are looked up in the content view. The top back button, if present, is wired to
     * backListener.
     */
    fun initPlayerViews(contentView:View){
        this.contentView=contentView
        superPlayer = this.contentView?.findViewById(R.id.video_play_super_player)
        videoChangeCover = if (superPlayer != null) superPlayer!!.findViewById(
            R.id.video_play_video_change_cover
        ) else null
        videoChangeLoading=if (superPlayer != null) superPlayer!!.findViewById(
            R.id.video_play_video_change_loading
        ) else null
        retryBtn =if (superPlayer != null) superPlayer!!.findViewById(
            R.id.video_play_retry_btn
        ) else null
        retryWrapper =if (superPlayer != null) superPlayer!!.findViewById(
            R.id.video_play_retry_card
        ) else null

        loadingWrapper=this.contentView!!.findViewById(R.id.loading_wrapper)
        downloadRateView=this.contentView!!.findViewById(R.id.download_rate)
        loadRateView=this.contentView!!.findViewById(R.id.load_rate)

        videoPlayPauseAd=this.contentView!!.findViewById(R.id.video_play_ad_pause)
        videoPlayEndAd=this.contentView!!.findViewById(R.id.video_play_ad_end)
        videoPlayPreAd=this.contentView!!.findViewById(R.id.video_play_ad_pre)
        chooseEpisodeBtn = this.contentView?.findViewById(R.id.mediacontroller_choose_episode)
        episodeContainer = this.contentView?.findViewById(R.id.mediacontroller_episode_container)
        val topBackButton:View?=this.contentView?.findViewById(R.id.mediacontroller_top_back)
        if(topBackButton!=null){
            topBackButton?.setOnClickListener(backListener)
        }
    }
    /**
     * Reacts only to the top back button's id, so attaching it to another view has no effect.
     */
    private val backListener: View.OnClickListener =object : View.OnClickListener {
        override fun onClick(view: View) {
            if (view.id == R.id.mediacontroller_top_back) {
                doBackPressAction()
            }
        }
    }
    fun setRetryBtnOnclickListener(
        clickListener: View.OnClickListener){
            retryBtn?.setOnClickListener(clickListener)
    }
    /**
     * Handles a playback failure, possibly by switching to another source. A failure report is
     * sent only when the error is shown, the id matches the cached event's id, and a code is
     * present. Local files, events without a film, and failures for a play id other than the
     * current one go straight to the plain failure path. Otherwise, when auto-switching is enabled
     * both globally and here, the next unused source is chosen.
     */
    fun onFailed(ifSHow: Boolean, showText: String?, playId: Int?, code: Int?, switchOrigin: Boolean){
        if (ifSHow && cachePlayVideoEvent != null
            && playId != null && playId == cachePlayVideoEvent!!.id && code != null) {
            VideoBaseInfoReportUtil.reportFailed(
                UtilBase.getAppContext(),
                cachePlayVideoEvent!!.filmMain,
                cachePlayVideoEvent!!.filmStage,
                cachePlayVideoEvent!!.videoName,
                showText,
                code
            )
        }
        if (cachePlayVideoEvent == null
            || cachePlayVideoEvent!!.isLocalPath()
            || cachePlayVideoEvent!!.filmMain == null
            || playId != null && this.playId != playId) {

            this.onFailed(ifSHow, showText, playId)
        } else {

            // The current source is marked as used even when switchOrigin is false. For example,
            // with used {A}, a failure on B gives {A, B}. If the next source is C, the set becomes
            // {A, B, C} and an event for C is posted carrying that same set.
            if (SettingAttributeUtil.getIsSwitchSourcePlayFailAuto()!! && isIfAutoSwitchOrigin) {
                if (cachePlayVideoEvent != null && cachePlayVideoEvent!!.filmMain != null && cachePlayVideoEvent!!.filmMain.source != null) {
                    getUsedOrigins()?.add( cachePlayVideoEvent!!.filmMain.source);
                }
                val next = originOperator.getNextOrigin(
                    getUsedOrigins(),
                    originOperator.getSourceInfoList()
                )
                if (switchOrigin && next != null) {
                    getUsedOrigins()?.add( next!!.filmMain.source)
                    val under = superPlayer?.rootView
                    val originName = this.cachePlayVideoEvent?.filmMain?.source
                    if (under != null && originName != null) {
                        // The snackbar message names the source that failed and the source being
                        // switched to, using the string template with both names.
                        JSnackBarUtil().showLongSnackBar(
                            under, TextUtil.getString(
                                R.string.player_auto_switch_source_to,
                                originName,
                                next.filmMain.source
                            ), 1
                        )
                    }
                    // The new event takes its film id, film main, stage id and stage from the
                    // chosen source. It carries the used-source set so the attempt it triggers
                    // keeps skipping sources already tried.
                    val event = PlayVideoEvent(
                        false, null, next!!.filmMain.id, next!!.filmMain,
                        if (next!!.filmStage != null) next!!.filmStage.id else null, next!!.filmStage
                    )
                    event.usedOrigins = getUsedOrigins()
                    EventBus.getDefault().post(event)
                } else {
                    onFailed(ifSHow, showText, playId)
                }
            } else {
                onFailed(ifSHow, showText, playId)
            }
        }
    }
    /**
     * Shows or hides the retry card. It is a no-op while the error listener is disabled. A shown
     * error with a null id, an id of -1, or the current play id sets the retry flag, pauses, shows
     * the card, and hides the cover and buffering indicator. Any other call clears the flag and
     * hides the card.
     */
    fun onFailed(ifSHow: Boolean, showText: String?, playId: Int?){
        if (enableErrorListener) {
            if (ifSHow && (playId == null || playId == -1 || playId == this.playId)) {
                isShowIngRetry = true
                this.pause(true)
                if (retryWrapper != null) {
                    retryWrapper!!.visibility = View.VISIBLE
                }
                hideVideoChangeLoading()
                if (loadingWrapper != null) loadingWrapper!!.visibility = View.GONE
            } else {
                isShowIngRetry = false
                if (retryWrapper != null) {
                    retryWrapper!!.visibility = View.GONE
                }
            }

            // A shown error with a different play id stops here, after the card was hidden above.
            // For example, with playId 5, a call with id 4 hides the card and leaves the button
            // text unchanged.
            if (ifSHow) {
                if (playId != null && playId != -1 && playId != this.playId) {
                    return
                }
                // The retry button shows the given text, or the default retry string when none is
                // given.
                if (showText != null) {
                    if (retryBtn != null) retryBtn!!.text = showText
                } else {
                    if (retryBtn != null) retryBtn!!.text = TextUtil.getString(R.string.retry)
                }
                this.pause(true)
            }
        }
    }

    fun setVideoChangeLoadingText(text: String){
        if (videoChangeLoading == null) return
        if (videoChangeLoading != null) videoChangeLoading!!.text = text
    }

    /**
     * Prepares for a new load: the buffering indicator is made visible and both rate texts are
     * cleared.
     */
    fun initViewState(){

        if (loadingWrapper != null) {
            loadingWrapper!!.visibility = View.VISIBLE
        }
        if (downloadRateView != null) {
            downloadRateView!!.text = ""
        }
        if (loadRateView != null) {
            loadRateView!!.text = ""
        }
    }
    fun initializedPlayer(): Boolean{
        return superPlayer != null
    }
    fun registerNetReceiver(){
        if (superPlayer != null) {
            superPlayer!!.registerNetReceiver()
        }
    }
    fun updatePausePlay(isPlaying: Boolean, isUser: Boolean){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.updatePausePlay(isPlaying, isUser)
        }
    }

    fun updatePausePlayBtn(){
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.updatePausePlayBtn()
        }
    }
    /**
     * Closes the pause ad only for user-triggered starts, and always closes the end ad when one
     * exists. If the last pause came from the background, the view is force-paused instead of
     * started. The flag is not cleared here, so only resumePlayIfPauseInBg can release it.
     */
    fun start(triggerByUserChange: Boolean){
        if (triggerByUserChange && videoPauseAdCtr != null) {
            videoPauseAdCtr!!.closeAd(0)
        }
        if (videoEndAdCtr != null) {
            videoEndAdCtr!!.closeAd(0)
        }
        if (superPlayer != null) {
            if (pausedInBackground.get()) {
                if (superPlayer != null && superPlayer!!.videoView != null) superPlayer!!.videoView!!.pause(
                    true
                )
            } else {
                if (superPlayer != null && superPlayer!!.videoView != null) superPlayer!!.videoView!!.start(
                    triggerByUserChange
                )
            }
        }
    }

    fun setBufferEnded(isBufferEnd: Boolean){
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setBufferEnded(isBufferEnd)
        }
    }
    fun setBufferSize(bufferSize: Int) {

    }

    /**
     * Stores the raw secondary progress and passes the controller a value on a 0 to 1000 scale of
     * the duration. For example, 30000 against a duration of 120000 gives 250.
     */
    fun setSecondProgress(progress: Int) {
        secondProgress.set(progress)
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.setSecondProgress((progress / 1f / duration * 1000).toInt())
        }
    }
    /**
     * Applies player settings by pausing, recreating the video view and replaying the cached URL
     * from position 0 with the chosen options. The options are keyed by each setting's option id,
     * so a later setting with the same id replaces an earlier one.
     */
    fun changeOptions(
        selectedValues: List<SettingsDialogFragment.Setting>
    ) {
        this.pause(true)
        val options = SparseArray<Pair<String, Any>>()
        for (s in selectedValues) {
            options.put(
                s.option,
                Pair.create<String, Any>(s.key, s.value)
            )
        }
        if (superPlayer != null) {
            superPlayer!!.recreateVideoView()
        }
        if (superPlayer != null) {
            superPlayer!!.play(cacheUrl, 0,cacheHeaders, options)
        }
    }
    @Synchronized
    fun setEnableErrorListener(enable: Boolean) {
        enableErrorListener = enable
    }
    fun hidePreAdContainer() {
        if (videoPlayPreAd != null) videoPlayPreAd!!.visibility = View.GONE
    }
    /**
     * Decides whether to show the pre-roll ad. Calling the callback with "resumePlay" tells the
     * caller to continue playback without an ad. When the cached event has no film id, the method
     * returns without calling the callback at all. An ad is shown only if the key is null or its
     * minimum show interval has passed, and the pre-roll controller is enabled.
     */
    fun showPreAd(
        adCallback: AdCallback
        ) {
        if (preCtr == null) {
            preCtr = VideoPreAdCtr.instance();
        }
        if (cachePlayVideoEvent == null) {
            adCallback.doSomething("resumePlay")
            return
        }
        val filmId = cachePlayVideoEvent?.filmId ?: return
        val key = getPreAdKey(filmId, cachePlayVideoEvent?.stageIndex)
        if (key == null || preCtr?.isPassedMinShowInterval(key) == true) {
            if (preCtr != null && preCtr!!.isEnable()) {
                // The pre-roll is also skipped when a pause-ad controller exists and its
                // isUserCtrAdNotShowing() returns false.
                if (videoPauseAdCtr != null && !videoPauseAdCtr!!.isUserCtrAdNotShowing()) {
                    adCallback.doSomething("resumePlay")
                    return
                }
                if (videoPlayPreAd != null) videoPlayPreAd!!.visibility = View.VISIBLE

                // The reserved ad queue is reset before each show. The callback is then left to
                // the pre-roll controller.
                preCtr?.resetReservedAdQueue()
                if (videoPlayPreAd != null && preCtr != null) preCtr!!.showAd(
                    videoPlayPreAd!!.context,
                    videoPlayPreAd!!,
                    adCallback
                )
                return
            }
        }
        adCallback.doSomething("resumePlay")
    }
    /**
     * Records the current film and stage key so that isPassedMinShowInterval can hold back the
     * next pre-roll for the same stage.
     */
    fun savePreAdDone() {
        val si = cachePlayVideoEvent?.stageIndex
        val filmId = cachePlayVideoEvent?.filmId ?: return
        val key = getPreAdKey(filmId, si)
        if (key != null && preCtr != null) {
            preCtr?.saveMinShowInterval(key)
        }
        if (key != null) preCtr?.saveMinShowInterval(key)

    }
    /**
     * Builds the key by appending the stage index to the film id: "abc" with index 2 gives "abc2",
     * and a null index gives "abcnull". An empty film id gives no key.
     */
    fun getPreAdKey(filmId: String, stageIndex: Long?): String? {
        return if (TextUtil.isEmpty(filmId)) null else filmId + stageIndex
    }

    /**
     * Shows the pause ad only outside live mode, and only when the pre-roll controller exists and
     * reports isUserCtrAdNotShowing() as true. The pause controller is created lazily. The
     * container must be enabled and the controller must report itself enabled. The callback
     * ignores its arguments and returns null.
     */
    fun showPauseAd() {
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.isLiveMode()) {
            return
        }
        if (preCtr == null || !preCtr!!.isUserCtrAdNotShowing()) {
            return
        }
        if (videoPauseAdCtr == null) {
            videoPauseAdCtr = VideoPauseAdCtr()
        }
        val view = if (videoPlayPauseAd != null && videoPlayPauseAd!!.isEnabled) videoPlayPauseAd else null
        if (view != null && videoPauseAdCtr != null && videoPauseAdCtr!!.isEnable()) {
            videoPlayPauseAd!!.visibility = View.VISIBLE
            videoPauseAdCtr!!.resetReservedAdQueue()
            val context = videoPlayPauseAd!!.context
            if (context != null) videoPauseAdCtr!!.showAd(
                context,
                view,
                AdCallback { _, _ -> null }
            )
        }
    }

    /**
     * INVISIBLE keeps the container's layout space, unlike GONE.
     */
    fun closePauseAd() {

        if (videoPlayPauseAd != null) videoPlayPauseAd!!.visibility = View.INVISIBLE
        if (videoPauseAdCtr != null) videoPauseAdCtr!!.closeAd(0)
    }

    /**
     * Hides the pre-roll container and closes the ad. When clear is true and the pre-roll has not
     * ended, the stored interval for the current key is removed, so the same stage can show a
     * pre-roll again. An empty film id yields no key, so nothing is removed.
     */
    fun closePreAd(clear: Boolean) {

        if (videoPlayPreAd != null) videoPlayPreAd!!.visibility = View.INVISIBLE
        if (videoPlayPreAd != null && preCtr != null) {
            if (clear && !isPreAdEnded && cachePlayVideoEvent != null) {
                val key = getPreAdKey(
                    cachePlayVideoEvent?.filmId?:"",
                    cachePlayVideoEvent?.stageIndex)

                if (key != null && preCtr != null) preCtr!!.rmShowInterval(key)
            }

            preCtr!!.closeAd(0)
        }
    }

    /**
     * Forwards the lifecycle event to whichever ad controllers have been created.
     */
    fun onDestroy() {
        if (preCtr != null) preCtr!!.onDestroy()
        if (videoPauseAdCtr != null) videoPauseAdCtr!!.onDestroy()
    }

    fun onPause() {
        if (preCtr != null) preCtr!!.onPause()
        if (videoPauseAdCtr != null) videoPauseAdCtr!!.onPause()
    }
    fun onResume(isLive: Boolean) {
        if (preCtr != null) preCtr!!.onResume()
        if (videoPauseAdCtr != null) videoPauseAdCtr!!.onResume()
    }
    fun showEndAd() {

    }

    /**
     * Returns to sensor orientation only when the activity's requested orientation is the fixed
     * value matching its current configuration, and not in live mode. For example, a landscape
     * configuration with a request of SCREEN_ORIENTATION_LANDSCAPE becomes SENSOR, while a request
     * of PORTRAIT in landscape is left alone.
     */
    fun restoreSensor() {

        if (superPlayer != null) {
            val actv=ViewUtils.getActivityFromContext(superPlayer?.context)
            if (actv!=null
                && actv.requestedOrientation == when (actv.getResources().getConfiguration().orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else -> actv.getResources().getConfiguration().orientation
                }
            ) {
                if (superPlayer != null && superPlayer!!.mCustomMediaController != null && superPlayer!!.mCustomMediaController!!.isLiveMode()) {
                    return
                }
                actv.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }
    /**
     * Unlike restoreSensor, this sets sensor orientation without checking the current request or
     * live mode.
     */
    fun forceRestoreSensor() {
        if (superPlayer != null) {
            val actv=ViewUtils.getActivityFromContext(superPlayer?.context)
            if (actv!=null) {
                actv.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }
    /**
     * Locks the activity to its current orientation. Configurations that are neither landscape nor
     * portrait leave the request unchanged.
     */
    fun forceNoSensor() {
        if (superPlayer != null) {
            val actv=ViewUtils.getActivityFromContext(superPlayer?.context)
            val cfg=actv?.resources?.configuration
            val orientation = cfg?.orientation
            if (orientation != null&&orientation == Configuration.ORIENTATION_LANDSCAPE
            ) {
                actv!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else if (orientation != null&&orientation == Configuration.ORIENTATION_PORTRAIT) {
                actv!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Toggles the in-player episode panel. A visible panel, or a missing or finishing activity,
     * hides it and shows the controller with its default timeout. On first open, the panel is
     * filled from the episode fragment's stages. Later opens only make it visible and post a
     * selection update.
     */
    fun showEpisodes(
        context:Context,
        playerRelatedGetter: PlayerRelatedGetter
    ) {
        val act: Activity? = ViewUtils.getActivityFromContext(context)
        if ((episodeContainer != null&&episodeContainer!!.getVisibility() == View.VISIBLE) ||
            act==null|| act.isFinishing()) {
            if (episodeContainer != null) {
                episodeContainer!!.setVisibility(View.GONE)
            }
            if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
                superPlayer!!.mCustomMediaController!!.show()
            }
            return;
        }
        // The first open posts a sticky event of type 0 with the stage list and selected index
        // before adding the fragment, so the fragment can receive it after it registers. The
        // fragment is added only when the activity is a BaseActivity. An empty stage list leaves
        // the panel hidden and returns without showing the controller.
        if (episodeContainer != null && episodeContainer!!.childCount == 0
            && cachePlayVideoEvent != null && cachePlayVideoEvent!!.filmMain != null) {
            val frg = EpisodeInsidePlayerFragment()
            val episodeFragment = playerRelatedGetter.episodeFragment.get()
            if (episodeFragment != null) {
                val curs = episodeFragment.filmStages
                if ((curs?.size ?: 0) > 0) {
                    if (episodeContainer != null) {
                        episodeContainer!!.setVisibility(View.VISIBLE)
                    }
                    EventBus.getDefault().postSticky(
                        EpisodeInsidePlayerFragment.EpisodeInPlayerEvent(
                            0,
                            curs,
                            episodeFragment.selectIndex
                        )
                    )
                    frg.setPlayerRelatedGetter(playerRelatedGetter)
                    if (act is BaseActivity && episodeContainer != null) {
                        act.getSupportFragmentManager().beginTransaction()
                            .add(episodeContainer!!.id, frg).commit()
                    }
                } else {
                    if (episodeContainer != null) {
                        episodeContainer!!.setVisibility(View.GONE)
                    }
                    return
                }
            } else {
                if (episodeContainer != null) {
                    episodeContainer!!.setVisibility(View.GONE)
                }
            }

        } else {
            // A panel that already has children gets a non-sticky event of type 1 carrying only
            // the selected index. An empty panel with no cached film is left as it is, and the
            // controller is still shown below.
            if (episodeContainer == null || episodeContainer!!.childCount != 0) {
                if (episodeContainer != null) {
                    episodeContainer!!.setVisibility(View.VISIBLE)
                }
                val episodeFragment = playerRelatedGetter.episodeFragment.get()
                EventBus.getDefault().post(
                    EpisodeInsidePlayerFragment.EpisodeInPlayerEvent(
                        1,
                        null, if (episodeFragment != null) episodeFragment.selectIndex else null
                    )
                )
            }
        }
        // The controller stays up with a timeout of 0 while the panel is open.
        if (superPlayer != null && superPlayer!!.mCustomMediaController != null) {
            superPlayer!!.mCustomMediaController!!.show(0)
        }
    }

    fun setVideoLayout(
        videoLayout: Int,
        lastVideoLayout: Int
    ) {
    }

    /**
     * Only the video view's visibility changes; the overlays and the controller keep their state.
     */
    fun hidePlayer() {
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setVisibility(View.GONE)
        }
    }

    fun displayPlayer() {
        if (superPlayer != null && superPlayer!!.videoView != null) {
            superPlayer!!.videoView!!.setVisibility(View.VISIBLE)
        }
    }
}
