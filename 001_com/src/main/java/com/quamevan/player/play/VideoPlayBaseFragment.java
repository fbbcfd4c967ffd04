package com.quamevan.player.play;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.app_clink.comm.CLinkUtils;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.comment.CommentManager;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.StatusBarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.event.PlayerStickyEvent;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.NewVideoInfoResult;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.common.widget.ripple.CustomSharedBt;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.download.DownloadUtils;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.NoSpaceDialog;
import com.quamevan.player.filter.RelatedEvent;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.play.controller.PlayerListener;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.controller.PlayerPresenter;
import com.quamevan.player.play.util.HistorySender;
import com.quamevan.player.play.util.PlayHistoryUtil;
import com.quamevan.player.play.util.PlayerDialogUtil;
import com.quamevan.player.play.util.Step;
import com.quamevan.player.play.widget.HoverScrollView;
import com.quamevan.player.play.widget.JSnackBar;
import com.quamevan.player.play.widget.JSnackBarUtil;
import com.quamevan.player.play.widget.MediaController;
import com.quamevan.player.play.widget.NestedViewPager;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.FrameLayerManager;
import com.quamevan.player.utils.ShareUtil;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.quamevan.player.utils.VideoPlayController;
import com.bumptech.glide.Glide;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.user.bean.PlayHistory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves as click, checked-change and repeated-error listener for its own views and player, so
 * most UI callbacks end up here and read the shared playVideoEvent field.
 */
public class VideoPlayBaseFragment extends BaseFragment implements View.OnClickListener, BaseActivity.OnFragmentInteractionListener
        , CompoundButton.OnCheckedChangeListener, SuperPlayer.OnTimesErrorComplete {

    private static final String TAG = "VideoPlayBaseFragment";

    public static final int E_CODE_PARSER_PG_VIDEO = 1003;
    /**
     * Codes shown in the failed_play_video toast: 1001 when a source_flag 1 film has no play URL,
     * 1002 for other sources without a URL, 1000 when the plugin supports the source but parsing
     * still produced nothing.
     */
    final int E_CODE_PARSER_BT_F = 1001, E_CODE_PARSER_PG_F = 1002, E_CODE_PARSER_PG_UNKNOWN = 1000;
    private final String KEY_V_PARSER_TM = "KEY_V_PARSER_TM";


    /**
     * Created in bindView, so it stays null until onViewCreated has run; most handlers dereference
     * it without a check.
     */
    private PlayerOperator playerOperator;
    private PlayerPresenter playerPresenter;
    /**
     * Rebuilt on every new play event and handed to PlayerListener and the episode fragment.
     */
    private PlayerRelatedGetter playerRelatedGetter;

    /**
     * Bound in bindView; these controls stay unclickable from disableOptBasedOnVideoInfo until
     * step 1 of initializeBaseVideoInfo calls enableOptBasedOnVideoInfo.
     */
    CompoundButton dlBtn;
    TextView urgeUpdateBtnTV;
    CompoundButton reportErrorBtn;
    CompoundButton favoriteBtn;
    CompoundButton favoriteHandleBtn;
    HoverScrollView scrollView;
    ViewGroup videoPlayTop;
    private TextView identify;
    Spinner origin;
    ViewGroup controllerTop;
    CustomSharedBt shareBtn;
    CustomSharedBt shareHandleBtn;


    private TextView videoName;
    private TextView videoScore;
    private TextView videoInfo;
    private TextView playUrl;
    private JSnackBarUtil snackBarUtil;
    private CoordinatorLayout snackContainer;
    ViewGroup prefContainer;
    ViewGroup episodeContainer;
    TabLayout tablayRelatedComment;
    ViewGroup rl_view_parent_scrolled;
    ViewGroup rl_view_parent_fixed_upper;
    NestedViewPager viewpaperRelatedComment;
    /**
     * Cast button; onclinkClick refuses to open the device list until mClinkReady is true.
     */
    private ImageView mImgClink = null;
    /**
     * Cleared on every new play event and set only in setupPlayer once a URL has been passed to
     * the player for the current event.
     */
    private boolean mClinkReady = false;
    /**
     * Created in onViewCreated and queried from the IO thread in step 4 of
     * initializeBaseVideoInfo.
     */
    private MyFavoriteDBManager myFavoriteDBManager;
    private PlayHistory playHistory;

    /**
     * firstLoad lets the first play event reuse the player created with the view; later events
     * call recreatePlayer. isSharing is set when the share board opens and consumed by the next
     * resume.
     */
    private boolean firstLoad = true, isSharing;
    /**
     * Shimmer placeholder over videoName; initRelatedVideos hides it once the film name is known.
     */
    private ViewSkeletonScreen skeletonScreen;
    /**
     * The current play request; its id is the reference every asynchronous step checks against,
     * and it is replaced as a whole by onEventReceivedPlayEvent.
     */
    private PlayVideoEvent playVideoEvent = new PlayVideoEvent();
    /**
     * Receives BT download callbacks; its playId is kept equal to the current event id so failures
     * are reported for the right request.
     */
    private MOnBtTaskHandler mOnBtTaskHandler = new MOnBtTaskHandler();
    private View contentView;
    /**
     * Filled from ShareUtil.getPlayEventData when a share button is clicked and read later when
     * the share board is built.
     */
    private String mShareTitle, description, url, img_url;

    /**
     * Each field keeps only the latest subscription of its chain so disposeAll can cancel it on a
     * new event or on reset.
     */
    private Disposable findHistoryPosDisposable, urlParserDispose, baseVideoInfoDispose, errCompleteDisposable,
            sendHistoryDisposable, resumePlayDisposable, filterUrlDispose;

    public VideoPlayBaseFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Asks to stay awake for 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours;
        // onDestroyView calls wakeRelease.
        keepAwake(2 * 60 * 60 * 1000, "tag");
        // Kept so the related getter and the report dialog can hand the root view to other
        // components.
        contentView = inflater.inflate(R.layout.fragment_video_play, container, false);
        return contentView;
    }


    /**
     * Called from onViewCreated after reset; it constructs PlayerOperator and PlayerPresenter, so
     * anything that touches them must run after it.
     */
    private void bindView(View view) {
        snackBarUtil = new JSnackBarUtil();
        snackContainer = view.findViewById(R.id.player_snack_bar_container);
        controllerTop = view.findViewById(R.id.mediacontroller_top);
        playerOperator = new PlayerOperator();
        playerPresenter = new PlayerPresenter(view);
        playerOperator.initPlayerViews(view);
        videoPlayTop = view.findViewById(R.id.video_play_top);
        videoInfo = view.findViewById(R.id.video_play_handle_video_other);
        videoScore = view.findViewById(R.id.video_play_handle_video_score);
        videoName = view.findViewById(R.id.video_play_handle_video_name);
        playUrl = view.findViewById(R.id.video_url);
        identify = view.findViewById(R.id.video_pref_imei);
        // The skeleton is shown at once so the title area animates while the film is being
        // resolved.
        skeletonScreen = Skeleton.bind(videoName).shimmer(true).angle(20).duration(1200).load(R.layout.layout_empty_view).show();
        shareBtn = view.findViewById(R.id.mediacontroller_share);
        shareHandleBtn = view.findViewById(R.id.video_play_handle_share);
        dlBtn = view.findViewById(R.id.video_play_handle_dl_btn);
        urgeUpdateBtnTV = view.findViewById(R.id.video_play_handle_urge_update_btn);
        reportErrorBtn = view.findViewById(R.id.video_play_handle_report_error_btn);
        favoriteBtn = view.findViewById(R.id.mediacontroller_favorite);
        favoriteHandleBtn = view.findViewById(R.id.video_play_handle_favorite);
        origin = (Spinner) view.findViewById(R.id.video_play_handle_origin);
        scrollView = view.findViewById(R.id.sv_player);
        episodeContainer = view.findViewById(R.id.video_play_episode);
        tablayRelatedComment = view.findViewById(R.id.tablay_video_play_related_comment);
        rl_view_parent_scrolled = view.findViewById(R.id.rl_view_parent_scrolled);
        rl_view_parent_fixed_upper = view.findViewById(R.id.rl_view_parent_fixed_upper);
        viewpaperRelatedComment = view.findViewById(R.id.viewpaper_video_play_related_comment);
        prefContainer = view.findViewById(R.id.video_play_pref_container);
        mImgClink = view.findViewById(R.id.mediacontroller_clink_screen);
    }

    /**
     * -1 means no explicit resume position; it is filled from saved state, play history or a
     * target position, and reset to -1 once handed to the player.
     */
    private int currentPlayPosition = -1;

    @Override
    public void onSaveStateWhenPaused(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_play_position", playerOperator.getCurrentPosition());
        if (null != playVideoEvent && playVideoEvent.getFilmStage() != null) {
            outState.putLong("stage_id", playVideoEvent.getFilmStage().getId());
            outState.putLong("stage_index", playVideoEvent.getFilmStage().getStage_index());
        }
        if (null != playVideoEvent && playVideoEvent.getFilmMain() != null) {
            outState.putLong("film_auto_id", playVideoEvent.getFilmMain().getId());
        }
        // The film id is saved apart from the auto id because the restore path uses it to look up
        // play history.
        if (null != playVideoEvent && playVideoEvent.getFilmMain() != null) {
            outState.putString("film_id", playVideoEvent.getFilmMain().getFilm_id());
        }
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
        if (null != playerOperator.getPlayerListener() && playerOperator.getPlayerListener().onResume()) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        super.onActivityCreated(savedInstanceState);
        resumePlayDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            long startPos = -1, autoId = -1;
            long stageId = -1;
            String filmId = null;
            long stageIndex = -1;
            // Without saved state the restore falls back to currentPlayPosition = -1, and the
            // emitted value is -1 unless history is found.
            if (savedInstanceState != null) {
                currentPlayPosition = savedInstanceState.getInt("current_play_position", -1);
                autoId = savedInstanceState.getLong("film_auto_id", -1);
                stageId = savedInstanceState.getLong("stage_id", -1);
                filmId = savedInstanceState.getString("film_id");
                stageIndex = savedInstanceState.getLong("stage_index", -1);
            } else {
                currentPlayPosition = -1;
            }
            playVideoEvent = null == playVideoEvent ? new PlayVideoEvent() : playVideoEvent;
            // Ids are fed back only when no film is resolved yet; the default -1 and 0 are
            // skipped, so initPlayEvent can later load the film and stage from the database.
            if (null == playVideoEvent.getFilmMain()) {
                if (autoId > 0) {
                    playVideoEvent.setRealFilmID(autoId);
                }
                if (stageId > 0) {
                    playVideoEvent.setFilmStageId(stageId);
                }
            }
            if (null != filmId) {
                if (stageIndex > 0) {
                    startPos = PlayHistoryUtil.getPlayHistoryPosition(PlayHistoryUtil.getPlayHistory(UtilBase.getAppContext(), filmId, stageIndex));
                } else {
                    startPos = PlayHistoryUtil.getPlayHistoryPosition(PlayHistoryUtil.getPlayHistory(UtilBase.getAppContext(), filmId, stageIndex));
                }
            }
            // A stored history position wins over the saved player position: history 90000 with
            // saved 60000 resumes at 90000, while history 0 falls back to 60000.
            if (startPos > 0) {
                emitter.onNext((int) startPos);
            } else {
                emitter.onNext(currentPlayPosition);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer position) throws Exception {
                // isSharing is consumed once, so only the first resume after opening the share
                // board is flagged as returning from sharing.
                boolean isShare = false;
                if (isSharing) {
                    isSharing = false;
                    isShare = true;
                }
                // resumePlay reports whether it acted; only then is the explicit position cleared,
                // otherwise setupPlayer can still use it.
                boolean isExecute = playerOperator.resumePlay(position, isShare, false);
                playerOperator.updatePausePlayBtn();
                if (isExecute) {
                    currentPlayPosition = -1;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable);
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before bindView, so on the first call playerPresenter is still null and reset skips
        // it; it also unregisters EventBus and cancels any chains left from an earlier view.
        reset();
        EventBus.getDefault().postSticky(new FrameLayerManager.HidePromptPlayHisEvent(true));
        bindView(view);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 25, controllerTop);
        // Locks the action buttons until video info is ready; step 1 of initializeBaseVideoInfo
        // unlocks them.
        disableOptBasedOnVideoInfo();
        dlBtn.setOnClickListener(this);
        playerOperator.setRetryBtnOnclickListener(this);
        urgeUpdateBtnTV.setOnClickListener(this);
        reportErrorBtn.setOnCheckedChangeListener(this);
        favoriteBtn.setOnCheckedChangeListener(this);
        favoriteHandleBtn.setOnCheckedChangeListener(this);
        initPlayerControllerView(view);
        mImgClink.setOnClickListener(this);
        myFavoriteDBManager = new MyFavoriteDBManager(getContext());
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.initializing));
        // The orientation at creation decides the first layout; later changes go through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerOperator.showFullScreen(getContext(), true);
        } else {
            playerOperator.showFullScreen(getContext(), false);
        }
        // Registering last matters: EventBus delivers a waiting sticky PlayVideoEvent on
        // registration, and its handler needs the views, listeners and player bound above.
        registerEventBus();
        ClearCacheUtil.requestCachePath();
        playerOperator.registerVolumeChangeReceiver(getContext());
    }

    /**
     * 在视频信息就绪前锁定一些功能,防止提前操作引起问题
     */
    public void disableOptBasedOnVideoInfo() {
        VideoBaseInfoReportUtil.setEnable(false);
        dlBtn.setClickable(false);
        favoriteBtn.setClickable(false);
        favoriteHandleBtn.setClickable(false);
        origin.setClickable(false);
        reportErrorBtn.setClickable(false);
        shareBtn.setClickable(false);
        shareHandleBtn.setClickable(false);
    }


    /**
     * 启用功能
     */
    public void enableOptBasedOnVideoInfo() {
        VideoBaseInfoReportUtil.setEnable(true);
        dlBtn.setClickable(true);
        favoriteBtn.setClickable(true);
        favoriteHandleBtn.setClickable(true);
        origin.setClickable(true);
        reportErrorBtn.setClickable(true);
        shareBtn.setClickable(true);
        shareHandleBtn.setClickable(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceivedPlayEvent(PlayVideoEvent playVideoEvent) {
        disableOptBasedOnVideoInfo();
        // source_flag 1 is the case this class handles as BT (see E_CODE_PARSER_BT_F), so the
        // previous BT download task is stopped before switching.
        if (null != this.playVideoEvent && null != this.playVideoEvent.getFilmMain() && this.playVideoEvent.getFilmMain().getSource_flag() == 1) {
            sendStopBtDownloadEvent();
        }
        if (null != this.playVideoEvent) {
            // Reports the previous request as stopped before the field is replaced.
            VideoPlayController.sendPlayStateEvent(this.playVideoEvent.getFilmMain(), this.playVideoEvent.getFilmStage(), true);
        }
        PlayVideoEvent event = playVideoEvent.cloneSelf(null, false); //防止事件被在次使用
        if (playerOperator != null) {
            // The new id is assigned before it is pushed to the operator, its origin operator, the
            // cached event and the BT handler, so every later callback is tagged with the same id.
            event.setId(PlayVideoEvent.nextId());
            playerOperator.setPreAdEnded(false);
            playerOperator.setPlayId(event.getId());
            playerOperator.setUsedOrigins(playVideoEvent.getUsedOrigins());
            playerOperator.getOriginOperator().setOrigins(null);
            playerOperator.getOriginOperator().setPlayId(event.getId());
            // The operator keeps its own clone so later changes to the working event do not leak
            // into it.
            playerOperator.setCachePlayVideoEvent(event.cloneSelf(null, true));
            mOnBtTaskHandler.playId = event.getId();
            playerOperator.setIfAutoSwitchOrigin(playVideoEvent.isIfAutoSwitchOrigin());
        }
        // Cancels the previous request's chains before the field is swapped, so none of them
        // deliver into the new request.
        disposeAll();
        this.playVideoEvent = event;
        playerRelatedGetter = getPlayerRelatedGetter();
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.initializing_player));
        mClinkReady = false;
        if (null != sendHistoryHandler) {
            sendHistoryHandler.stop();
        }
        // An event marked reset forces related videos, episodes and comments to be rebuilt on the
        // next startPlay.
        if (null != event && event.isReset()) {
            baseInfoInitialized = false;
        }
        // Files played from a local path cannot be downloaded again.
        dlBtn.setClickable(null == event || !event.isLocalPath()); //本地浏览的不可下载
        // The player is paused and disabled until setupPlayer hands it a URL.
        playerOperator.pause(true);
        playerOperator.setEnable(false);

        // Only the second and later events recreate the player; the first reuses the one built
        // with the view.
        if (!firstLoad) {
            playerOperator.recreatePlayer();
        }
        firstLoad = false;
        initializeBaseVideoInfo(event);
    }

    /**
     * The anonymous getter reads the fields each time it is called, so holders always see the
     * current playVideoEvent, playDurationExt and episode fragment rather than a snapshot.
     */
    private PlayerRelatedGetter getPlayerRelatedGetter() {
        playerRelatedGetter = new PlayerRelatedGetter() {
            @Override
            public PlayerOperator getPlayerOperator() {
                if (null == playerOperator) {
                    return null;
                }
                return playerOperator;
            }

            @Override
            public PlayVideoEvent getPlayVideoEvent() {
                return playVideoEvent;
            }

            @Override
            public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
                return playDurationExt;
            }

            @Override
            public View getContentView() {
                return new SoftReference<>(contentView).get();
            }

            @Override
            public WeakReference<VideoPlayEpisodeFragment> getEpisodeFragment() {
                return episodeFragment;
            }
        };
        return playerRelatedGetter;
    }

    /**
     * An IO-thread producer emits numbered Step values and a main-thread consumer updates the UI;
     * the usual order is 0, 1, 2, optionally 8, 2 again with the event, 3, then 4 to 7.
     */
    private void initializeBaseVideoInfo(PlayVideoEvent event) {
        event = event.cloneSelf(null, true);    //再次clone防止原事件在特定状态的改变
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.start_get_play_url)); //初始化显示播放器准备状态
        final PlayVideoEvent finalEvent = event;
        baseVideoInfoDispose = Observable.create((ObservableOnSubscribe<Step<Object>>) emitter -> {
            emitter.onNext(new Step<>(0, null));    //发射前准备事件
            // Fills film and stage from the database into finalEvent only; playVideoEvent is
            // updated later by explicit copies.
            initPlayEvent(finalEvent);  //同步播放器播放数据保存在 finalEvent 中，未与VideoPlayBaseFragment 共享
            if (playVideoEvent.getId() != finalEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            // A stage carries its film, which play history needs.
            if (null == finalEvent.getFilmMain() && null != finalEvent.getFilmStage()) {
                //影片为空时由剧集取出影片，用于记录播放历史
                finalEvent.setFilmMain(finalEvent.getFilmStage().getFilmMain());
            }
            emitter.onNext(new Step<>(1, null));    //通知初始化播放器显示基本内容如:名称和分享 数据与VideoPlayBaseFragment 中共享

            //保存基本的信息 用于短时间内再次播放
            if (playVideoEvent.getId() == finalEvent.getId()) {
                // Copies the resolved data back so a later re-init of the same request starts from
                // it instead of querying again.
                finalEvent.cloneSelf(playVideoEvent, false);//因为在次初始化播放任务时起取消作用，这里复制数据用于在次初始化时起作用
            }
            long cachePos = 0, totalPos = 0;
            Long duration = 0l;
            PlayHistory history = null;
            try {
                // If no film was resolved, getFilm_id throws, the catch logs it and both positions
                // stay 0.
                history = PlayHistoryUtil.getPlayHistory(getContext(), finalEvent.getFilmMain().getFilm_id(),
                        null == finalEvent.getFilmStage() ? null : finalEvent.getFilmStage().getStage_index());
                cachePos = totalPos = PlayHistoryUtil.getPlayHistoryPosition(history);
            } catch (Exception e) {
                LogUtil.e(e);
            }

            if (playVideoEvent.getId() != finalEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            if (null != history) {
                duration = history.getFilm_seconds();
            }
            // History 120000 gives currentPlayPosition 120000, no history gives -1, and a target
            // position of 30000 overrides either.
            currentPlayPosition = (int) (cachePos > 0 ? cachePos : -1);
            if (finalEvent.getTargetPlayPos() > 0) {
                currentPlayPosition = finalEvent.getTargetPlayPos();
            }
            // History is recorded right away so the list shows this title even before playback
            // starts.
            PlayHistoryUtil.sendPlayHistory(totalPos, finalEvent, duration);
            emitter.onNext(new Step<>(2, null));    //通知已处理观看历史
            // Each request gets a fresh duration record for the final play report.
            playDurationExt = new VideoBaseInfoReportUtil.PlayDurationExt();
            // An explicit URL counts as local only when a file exists at that path; otherwise the
            // event keeps its current URLs and local flag.
            if (finalEvent.getUrl() != null) {
                //手动指定播放视频
                finalEvent.setPlayUrl(finalEvent.getUrl(), finalEvent.getDownloadUrl(),
                        finalEvent.getOriginUrl(), new File(finalEvent.getUrl()).exists());
            } else {
                finalEvent.setPlayUrl(finalEvent.getPlayUrl(), finalEvent.getDownloadUrl(),
                        finalEvent.getOriginUrl(), finalEvent.isLocalPath());
            }
            finalEvent.setUrl(finalEvent.getUrl());
            //查询本地是否存在已下载的资源，存在则立即播放
            if (null == finalEvent.getUrl() && null == finalEvent.getUsedOrigins()) { //播放非"多源"
                applyLocalDownloadedUrl(finalEvent.getFilmStage(), finalEvent.getFilmMain(), finalEvent);
                if (null != finalEvent.getUrl()) {
                    emitter.onNext(new Step<>(8, finalEvent.getUrl()));
                }
            }
            suitPlayUrl(finalEvent, finalEvent.getFilmStage(), finalEvent.getFilmMain());
            if (playVideoEvent.getId() != finalEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            // Keeps the operator's cached copy in step with the resolved data, but only if it
            // still belongs to this request.
            if (finalEvent.getId() == playerOperator.getCachePlayVideoEvent().getId()) {
                playerOperator.setCachePlayVideoEvent(finalEvent.cloneSelf(playerOperator.getCachePlayVideoEvent(), false));
            }
            if (playVideoEvent.getId() == finalEvent.getId()) {
                finalEvent.cloneSelf(playVideoEvent, false);//因为在次初始化播放任务时起取消作用，这里复制数据用于在次初始化时起作用
            }
            emitter.onNext(new Step<>(2, finalEvent));

            //基本数据获取完成
            PlayVideoEvent playTask = finalEvent.cloneSelf(null, true);
            // Without a play URL the request fails here and steps 3 to 7 are never sent, leaving
            // favorite and share state unchanged.
            if (null == playTask.getPlayUrl()) {
                playerOperator.onFailed(true, TextUtil.getString(R.string.failed_get_play_url), playTask.getId());
                return;
            }
            emitter.onNext(new Step<>(3, playTask));
            try {
                if (null != playTask.getFilmMain()) {
                    // A film counts as favorite when findFavorite returns a record for its film
                    // id.
                    emitter.onNext(new Step<>(4, myFavoriteDBManager.findFavorite(playTask.getFilmMain().getFilm_id()) != null));
                }
            } catch (Exception exception) {
                LogUtil.e(exception);
            }
            if (playVideoEvent.getId() != finalEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            emitter.onNext(new Step<>(5, playTask.getFilmStage() != null || false));
            if (null != playTask.getFilmMain()) {
                emitter.onNext(new Step<>(6, ShareUtil.isRecommMoveNeedShared(getContext(), playTask.getFilmMain().getFilm_id())));
            }

            if (null != playVideoEvent.getFilmMain()) {
                // The report key is the MD5 of the film URL, plus "_" and the MD5 of the stage URL
                // when a stage exists.
                emitter.onNext(new Step<>(7, VideoBaseInfoReportUtil.alreadyReportSuch(FileFunction.MD5String(playVideoEvent.getFilmMain().getUrl())
                        + (playVideoEvent.getFilmStage() != null ? ("_" + FileFunction.MD5String(playVideoEvent.getFilmStage().getUrl())) : ""))));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Step<Object>>() {
            @Override
            public void accept(Step<Object> step) throws Exception {
                switch (step.step) {
                    case 0:
                        playerPresenter.hideBtDlPopup();
                        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.deal_with_history)); //初始化显示播放器准备状态
                        break;
                    case 1:
                        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.get_origin_play_url)); //初始化显示播放器准备状态
                        enableOptBasedOnVideoInfo();
                        setVideoName(finalEvent);//准备播放视频：显示名称
                        // Brief info and share listeners are set up only once per film, or again
                        // after a reset event.
                        if (finalEvent.getId() == playVideoEvent.getId() && !baseInfoInitialized) {
                            initVideoInfo();//准备播放视频：显示视频基本信息
                        }
                        break;
                    case 2:
                        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.succeed_deal_with_history)); //初始化显示播放器准备状态
                        VideoPlayController.sendPlayStateEvent(finalEvent.getFilmMain(), finalEvent.getFilmStage(), false);
                        break;
                    case 3:
                        // Checked again on the main thread because a newer event can arrive
                        // between emission and delivery.
                        if (finalEvent.getId() !=
                                playVideoEvent.getId()) {
                            break;    //该任务获取的结果已过时  不需要进一步处理
                        }
                        // A single video has no next episode, so the next button is hidden.
                        if (!((PlayVideoEvent) step.data).isStage()) {
                            playerOperator.setNextBtnVisibility(View.GONE); //非剧集不显示下一集按钮
                        }
                        if (null != ((PlayVideoEvent) step.data).getPlayUrl()) {
                            playerOperator.showPlayerInitViews(TextUtil.getString(R.string.start_parser_play_url)); //初始化显示播放器准备状态
                            startPlay(((PlayVideoEvent) step.data));
                        } else {
                            playerOperator.onFailed(true, TextUtil.getString(R.string.failed_get_play_url), ((PlayVideoEvent) step.data).getId());
                        }
                        break;
                    case 4:
                        // Both favorite buttons are set programmatically, which onCheckedChanged
                        // ignores because they are not pressed.
                        favoriteBtn.setChecked((Boolean) step.data);
                        favoriteHandleBtn.setChecked((Boolean) step.data);
                        break;
                    case 5:
                        urgeUpdateBtnTV.setVisibility((Boolean) step.data ? View.VISIBLE : View.GONE);
                        break;
                    case 6:
                        shareBtn.setBadgerVisibility((Boolean) step.data);
                        shareHandleBtn.setBadgerVisibility((Boolean) step.data);
                        break;
                    case 7:
                        // Kept for ReportErrDialog, which reads it through getReportBtLastChecked.
                        lastChecked = (Boolean) step.data;
                        reportErrorBtn.setChecked((Boolean) step.data);
                        break;
                    case 8:
                        // Tells the user a finished download was found and will be played; shown
                        // for 3000 ms.
                        new JSnackBar().make(snackContainer, TextUtil.getString(R.string.found_successfully_cached),
                                3000, R.layout.snack_bar_full_width).show();
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception in the producer is reported to analytics and shown as a failure
                // for this request's id.
                MobclickAgent.reportError(getContext(), throwable);
                playerOperator.onFailed(true, TextUtil.getString(R.string.failed_to_get_video_info), finalEvent.getId());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean is_Portrait_screen = true;//是否是竖直状态
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            is_Portrait_screen = true;
        } else {
            is_Portrait_screen = false;
        }
        if (!is_Portrait_screen) {//横屏
            if (null != playVideoEvent && playVideoEvent.isStage()) {
                playerOperator.setNextBtnVisibility(View.VISIBLE);
            } else if (null != playVideoEvent) {
                playerOperator.setNextBtnVisibility(View.GONE); //播放单个视频时不显示 下一集 按钮
            }
            if (origin != null) {
                origin.show(false);
            }
            playerOperator.showFullScreen(getContext(), true);
            playerPresenter.hideBtDlPopup();
        } else {
            if (null != playVideoEvent) {
                playerOperator.setNextBtnVisibility(View.GONE); //竖屏时不显示 下一集 按钮
            }
            playerOperator.showFullScreen(getContext(), false);
        }
        // Receives true for portrait, which clears the fullscreen flags, and false for landscape,
        // which sets them.
        requestScreenOrientation(is_Portrait_screen);

    }

    /**
     * With false it sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the landscape video covers
     * the status bar; with true it removes both again.
     */
    private void requestScreenOrientation(boolean ifFullScreen) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (!ifFullScreen) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(params);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(params);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * The controller needs the host activity; when it is missing only an error is logged and the
     * controller stays uninitialised.
     */
    private void initPlayerControllerView(View view) {
        if (getActivity() != null) {
            playerOperator.initController(getActivity(), view.getLayoutParams());
        } else {
            LogUtil.e("initPlayerControllerView ", "getActivity is null");
        }
    }

    /**
     * Used by the BT path: the length from onPrepared becomes the player buffer size before the
     * usual initialisation.
     */
    private void initPlayerWithBufferSize(int bufferSize, PlayVideoEvent event) {
        this.playerOperator.setBufferSize(bufferSize);
        initPlayer(event);
    }

    /**
     * Reads and records play history on an IO thread, then calls setupPlayer on the main thread
     * with the history position.
     */
    private void initPlayer(final PlayVideoEvent event) {
        if (null == event) {
            LogUtil.e("init player: playVideoEvent is null ");
            return;
        }
        if (event.getId() != playVideoEvent.getId()) {
            //该任务获取的结果已过时  不需要进一步处理
            return;
        }
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.set_url_to_play)); //初始化显示播放器准备状态

        LogUtil.d("Initialize video player");
        findHistoryPosDisposable = Observable.create((ObservableOnSubscribe<Long>) emitter -> {
            // Requires a resolved film; if getFilmMain is null the lambda throws, the error
            // consumer logs it and the player is never set up.
            PlayHistory history = PlayHistoryUtil.getPlayHistory(getContext(), event.getFilmMain().getFilm_id(),
                    null == event.getFilmStage() ? null : event.getFilmStage().getStage_index());
            long startPos = PlayHistoryUtil.getPlayHistoryPosition(history);
            PlayHistoryUtil.sendPlayHistory(startPos, event, playerOperator.getDuration());
            emitter.onNext(startPos);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long startPos) throws Exception {
                        setupPlayer(startPos, event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MobclickAgent.reportError(getContext(), throwable);
                        LogUtil.e(throwable);
                    }
                });
    }

    /**
     * Final main-thread step: it chooses the start position, wires the position listener and
     * starts playback.
     */
    private void setupPlayer(long startPos, PlayVideoEvent event) {
        if (event.getId() != playVideoEvent.getId()) {
            return; //该任务获取的结果已过时  不需要进一步处理
        }
        // The restore toast appears only for a history position, not when an explicit position
        // such as saved state will be used.
        if (startPos > 0L && currentPlayPosition < 0) {
            ToastUtils.show(TextUtil.getString(R.string.restore_play_history_position, TextUtil.formatPlayTime(startPos)));
        }
        // With no play URL only a toast with the error code is shown and the player is left as it
        // is.
        if (TextUtil.isEmpty(event.getPlayUrl())) {
            if (event.getFilmMain().getSource_flag() == 1) {
                ToastUtils.show(TextUtil.getString(R.string.failed_play_video, String.valueOf(E_CODE_PARSER_BT_F)));
            } else {
                ToastUtils.show(TextUtil.getString(R.string.failed_play_video, String.valueOf(E_CODE_PARSER_PG_F)));
            }
        } else {
            playerOperator.showController(-1);
            playerOperator.init();

            // The listener carries the request id so its callbacks can be matched to this request.
            PlayerListener playerListener = new PlayerListener(playerPresenter, playerOperator, event.isLocalPath(), event.getId());
            playerListener.setPlayerRelatedGetter(playerRelatedGetter);
            // Called as playback progresses; stopListen and hasAlertSkip live in this listener
            // instance, so each setup starts them fresh.
            playerOperator.initListeners(playerListener, new MediaController.OnPositionChangeListener() {
                boolean stopListen = false, hasAlertSkip = false;

                @Override
                public boolean onPositionChanged(MediaController.MediaPlayerControl player, long currentPosition) {
                    // Positions of 0 or less are ignored, and so is everything after an
                    // auto-advance has been started.
                    if (stopListen || currentPosition <= 0) {
                        return false;
                    }

                    long duration = playerOperator.getDuration();
                    // kept for the play reports, which may be sent once the view is released
                    playerOperator.setCachedCurrentPos(currentPosition);
                    playerOperator.setCachedDuration(duration);
                    // A partly downloaded local file that plays to its end is reported as an
                    // error: downloadPercent 40, duration 600000 and position 600000 fail with
                    // code 0 instead of moving on.
                    if (event.isLocalPath() && event.getDownloadPercent() > 0 && event.getDownloadPercent() < 100 && duration > 0 && currentPosition >= duration) {
                        //本地视频未下载完成时播放到末尾则报错
                        playerOperator.onFailed(true, TextUtil.getString(R.string.occur_error_due_to_partly_dl), event.getId(), 0, false);
                    } else if (SettingAttributeUtil.getIsPlayNextAuto()) {
                        // Tail handling runs only when auto-play-next is on; a tail position of 0
                        // or less means none is known.
                        Long endTail = event.getTailPos();
                        if (endTail > 0) {
                            // Warns once within 5 s before the tail: tail 1,500,000 and position
                            // 1,497,000 give a gap of 3000, shown as 3 seconds.
                            if (!hasAlertSkip && (endTail - currentPosition) <= 5000 && (endTail - currentPosition) > 0) {
                                hasAlertSkip = true;
                                snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.skip_tail_delay,
                                        ((endTail - currentPosition) / 1000)), 1);
                            } else if (hasAlertSkip && (endTail - currentPosition) > 5000) {
                                // Seeking back more than 5 s before the tail re-arms the warning.
                                hasAlertSkip = false;
                            } else if (!hasAlertSkip && (endTail - currentPosition) <= 0) {
                                // Reaching the tail without an earlier warning shows the skip
                                // message instead of the countdown.
                                hasAlertSkip = true;
                                snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.skip_tail), 1);

                            }
                        }
                        // With auto-skip on, reaching the tail starts the next episode
                        // immediately, before the real end of the stream.
                        if ((endTail > 0 && SettingAttributeUtil.getIsSkipOverHeadAndTailAuto() && currentPosition >= endTail)) {
                            if (!stopListen) {
                                stopListen = true;
                                playerOperator.pause(true);
                                // playNextStage's result is returned to the controller, true only
                                // when the episode fragment moved on.
                                return playNextStage();
                            }
                        } else if (playerOperator.isInPlaybackState()) {//在播放状态
                            //当播放结束自动播放下一集时
                            if (duration > 0 && currentPosition >= duration) {
                                //播放完，如果有下一集，则播放下一集
                                if (!stopListen) {
                                    // stopListen makes the end-of-stream handling fire once, even
                                    // though the controller keeps reporting positions.
                                    stopListen = true;
                                    return playNextStage();
                                } else {
                                    // Later end-of-stream callbacks just keep the player paused.
                                    playerOperator.pause(true);
                                }
                            }
                        }
                    } else {
                        // With auto-play-next off, the end of the video pauses the player and
                        // updates the play button.
                        if (duration > 0 && currentPosition >= duration) {
                            playerOperator.pause(true);
                            playerOperator.updatePausePlay(false, true);
                        }
                    }
                    return false;
                }
            });

            // The explicit position is used once; resetting it here stops later setups from
            // seeking to it again.
            long startPosToSet = currentPlayPosition;
            if (currentPlayPosition > 0)
                currentPlayPosition = -1;
            // The retry view may have appeared after this setup was scheduled, in which case the
            // player is not started.
            if (!playerOperator.isShowIngRetry()) {//需要再次检查，以防进入后状态未更新而再次初始化播放器
                if (event.getId() != playVideoEvent.getId()) {
                    return; //该任务获取的结果已过时  不需要进一步处理
                }
                // Request headers are chosen per film source.
                Map<String, String> headerMap = PluginMidWareManager.Companion.getIjkPlayHeader("headers", event.getFilmMain().getSource());
                if (event.getId() != playVideoEvent.getId()) {
                    return; //该任务获取的结果已过时  不需要进一步处理
                }
                // An explicit position beats the history position passed in.
                if (startPosToSet > 0) {
                    startPos = startPosToSet;
                }
                // With no explicit or history position and auto-skip on, playback starts at the
                // head mark: head 90000 starts at 90000 and shows a snack.
                if (startPosToSet <= 0 && startPos <= 0 && SettingAttributeUtil.getIsSkipOverHeadAndTailAuto()) {
                    startPos = event.getHeadPos();
                    if (startPos > 0) {
                        snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.auto_jump_head,
                                TextUtil.formatPlayTime(startPos)), 1);
                    }
                } else if (startPos < 0) {
                    startPos = 0;
                }

                // A start within 5 s of the tail restarts the episode: tail 1,500,000 and start
                // 1,497,000 exceed 1,495,000, so play begins at the head mark or at 0.
                if (event.getTailPos() > 0 && startPos > (event.getTailPos() - 5000)) {
                    //超过了片尾跳过时间，则判断是否存在片头跳过时间，若存在片头跳过时间，则跳到片头
                    //不存在则由首位置开始播放
                    if (event.getHeadPos() > 0) {
                        startPos = event.getHeadPos();//片头跳过时间大于0，则跳转到片头
                    } else {
                        startPos = 0;   //首位置播放
                    }
                }
                if (startPos <= 0)
                    startPos = 0;
                // Recorded for the play report sent in onDestroyView.
                playDurationExt.setInitPos(startPos);

                // One specific source name selects playWithProxy for remote URLs, all else plays
                // directly; the last argument is the negation of isPaused.
                if (event.getFilmMain().getSource().equals("风驰视频") && !event.isLocalPath())
                    playerOperator.playWithProxy(event.getPlayUrl(), startPos, headerMap, !isPaused);
                else
                    playerOperator.play(event.getPlayUrl(), startPos, headerMap, !isPaused);


                // Handled synchronously on the main thread by onEventPlayHistory, which starts the
                // HistorySender.
                EventBus.getDefault().post(new SendHistoryEvent());
                // Casting is allowed only after the current request has reached the player.
                if (event.getId() == playVideoEvent.getId()) {
                    event.cloneSelf(playVideoEvent, false);//因为在次初始化播放任务时起取消作用，
                    // 这里复制数据用于在次初始化时起作用
                    mClinkReady = true;
                }

            }
            // A stale request that got this far pauses the player instead of leaving it running.
            if (event.getId() != playVideoEvent.getId()) {
                //该任务获取的结果已过时  不需要进一步处理
                playerOperator.pause(true);
                return;
            }
            setVideoName(event);
            playerOperator.hideBufferingProgress();
        }
    }

    /**
     * Returns true only when the episode fragment started the next episode; otherwise the
     * end-of-play action runs, and if the fragment exists but has no next episode the history
     * sender is stopped too.
     */
    private boolean playNextStage() {
        playerOperator.pause(true);
        if (null != episodeFragment && null != episodeFragment.get()) {
            if (!episodeFragment.get().onNextStage(false)) {
                sendHistoryHandler.stop();
                playerOperator.doPlayEndAction();
                return false;
            } else {
                return true;
            }
        } else {
            playerOperator.doPlayEndAction();
            return false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CommonEvent event) {
        if (event.action == 1) {
            final ShareUtil.ShareEvent shareEvent = new ShareUtil.ShareEvent();
            if (ShareUtil.shareBaseEvent == null) {
                Observable.create(new ObservableOnSubscribe<ShareUtil.ShareEvent>() {
                    @Override
                    public void subscribe(ObservableEmitter<ShareUtil.ShareEvent> e) throws Exception {
                        // Stored in a static field so later shares skip the IO fetch.
                        ShareUtil.shareBaseEvent = ShareUtil.initShareBaseInfo();
                        if (null != ShareUtil.shareBaseEvent) {
                            e.onNext(ShareUtil.shareBaseEvent);
                        } else {
                            e.onError(new IllegalStateException("share base info unavailable"));
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShareUtil.ShareEvent>() {
                    @Override
                    public void accept(ShareUtil.ShareEvent shareBaseEvent) throws Exception {
                        shareEvent.setCode(shareBaseEvent.getCode());
                        shareEvent.setShare_url(shareBaseEvent.getShare_url());
                        shareEvent.setShare_film_tile(mShareTitle);
                        shareEvent.setShare_film_desc(description);
                        // obj2 holds the image URL that onClick put into the event.
                        shareEvent.setShare_image(event.obj2.toString());
                        shareEvent.setShare_app_tile(shareBaseEvent.getShare_app_tile());
                        shareEvent.setShare_app_desc(shareBaseEvent.getShare_app_desc());
                        ShareUtil.shareAddButton(getActivity(), getContext(), new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                ShareUtil.shareMovie(getActivity(), getContext(), shareEvent, umShareListener, share_media);
                            }
                        });
                        // Marks that the next resume comes back from sharing.
                        isSharing = true;
                        shareBtn.setEnabled(true);
                        shareHandleBtn.setEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                        shareBtn.setEnabled(true);
                        shareHandleBtn.setEnabled(true);
                    }
                });
            } else {
                // Cached path: the same fields are filled synchronously.
                shareEvent.setCode(ShareUtil.shareBaseEvent.getCode());
                shareEvent.setShare_url(ShareUtil.shareBaseEvent.getShare_url());
                shareEvent.setShare_film_tile(mShareTitle);
                shareEvent.setShare_film_desc(description);
                shareEvent.setShare_image(event.obj2.toString());
                shareEvent.setShare_app_tile(ShareUtil.shareBaseEvent.getShare_app_tile());
                shareEvent.setShare_app_desc(ShareUtil.shareBaseEvent.getShare_app_desc());
                ShareUtil.shareAddButton(getActivity(), getContext(), new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        ShareUtil.shareMovie(getActivity(), getContext(), shareEvent, umShareListener, share_media);
                    }
                });
                isSharing = true;
                shareBtn.setEnabled(true);
                shareHandleBtn.setEnabled(true);
            }
        }
    }

    /**
     * A null event leaves the player's title unchanged.
     */
    private void setVideoName(PlayVideoEvent event) {
        if (null != event)
            playerOperator.setVideoName(event.getVideoName());
    }

    /**
     * Closed in onDestroyView when set.
     */
    private ShareAction mShareWindow = null;

    /**
     * Dispatches by view id; share, download, retry, cast and urge-update buttons all route here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_play_handle_dl_btn) {//下载
            download();
            playerPresenter.hideBtDlPopup();

        } else if (v.getId() == R.id.mediacontroller_share || v.getId() == R.id.video_play_handle_share) {//分享
            // Sharing needs network and an initialised request; the buttons are disabled until the
            // share board is built or fails.
            if (!NetUtil.Companion.isNetworkAvailable()) {
                ToastUtils.show(TextUtil.getString(R.string.no_net_connected));
                return;
            }
            if (playVideoEvent == null) {
                ToastUtils.show(TextUtil.getString(R.string.is_initializing));
                return;
            }
            Map<String, String> shareInfo = ShareUtil.getPlayEventData(playVideoEvent);
            if (null != shareInfo) {
                shareBtn.setEnabled(false);
                shareHandleBtn.setEnabled(false);
                mShareTitle = shareInfo.get("title");
                description = shareInfo.get("description");
                url = shareInfo.get("url");
                img_url = shareInfo.get("img_url");
                // The event is posted from a new thread, but its subscriber uses ThreadMode.MAIN,
                // so the board is still built on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonEvent commonEvent = new CommonEvent();
                        commonEvent.action = 1;
                        commonEvent.obj2 = img_url;
                        EventBus.getDefault().post(commonEvent);
                    }
                }).start();
            } else {
                ToastUtils.show(TextUtil.getString(R.string.is_initializing));
            }

        } else if (v.getId() == R.id.video_play_retry_btn) {
            //重新播放
            onFailed(false, playVideoEvent.getId());
            // Retry first clears the failure state for the current id, then asks the operator to
            // replay the current request.
            playerOperator.retryPlay(getContext(), playVideoEvent);
        } else if (v.getId() == R.id.mediacontroller_clink_screen) {//投屏
            onclinkClick();
        } else if (v.getId() == R.id.video_play_handle_urge_update_btn) {
            /*
            提醒更新
            需要播放真实的影片，影片存在等待才提示
            */
            if (null == playVideoEvent || null == playVideoEvent.getFilmMain()) {
                ToastUtils.show(TextUtil.getString(R.string.canot_urge_update));
            } else {
                if (null == playVideoEvent.getFilmStage() || null == episodeFragment || null == episodeFragment.get()) {
                    ToastUtils.show(TextUtil.getString(R.string.unwanted_urge_update));
                    urgeUpdateBtnTV.setClickable(false);
                } else {
                    //待影片更新后提醒
                   episodeFragment.get().urgeUpdate();
                }
            }
        }
    }


    @Override
    public void onTimesErrorComplete(IMediaPlayer iMediaPlayer, int s, int i1, long l) {
        sendHistoryHandler.stop();
        PlayHistoryUtil.sendPlayHistory(l, playVideoEvent, playerOperator.getDuration());
        if (null != playVideoEvent && !playVideoEvent.isLocalPath() && playVideoEvent.getFilmMain() != null && playVideoEvent.getFilmMain().getSource().equals(VideoUtil.SOURCE_YOUKU)) {

            playerOperator.retryPlay(getContext(), playVideoEvent);
        } else if (null != playVideoEvent && null != playVideoEvent.getRealFilmID() && playVideoEvent.isLocalPath()) {
            Long id = playVideoEvent.getRealFilmID(), stageId = playVideoEvent.getFilmStageId();
            errCompleteDisposable = Observable.create((ObservableOnSubscribe<Boolean>) e -> {
                DownloadDBManager manager = new DownloadDBManager(getContext());
                DownloadDBTask task = manager.getDownload(id, stageId);
                // Status 2 is the finished state (see applyLocalDownloadedUrl); in that case a
                // snack explains the playback error by the download.
                if (null != task && task.mTaskBase.mStatus.mTaskStatus == 2) {
                    e.onNext(true);
                } else {
                    e.onNext(false);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean b) throws Exception {
                    if (b) {
                        snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.play_percent_due_to_dl), 3);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.e(throwable);
                }
            });
        }
    }

    /**
     * Replaced for each request in initializeBaseVideoInfo and read by the related getter and
     * onDestroyView.
     */
    private VideoBaseInfoReportUtil.PlayDurationExt playDurationExt = new VideoBaseInfoReportUtil.PlayDurationExt();
    /**
     * Created lazily on the first SendHistoryEvent, so it is null until a player has been started.
     */
    private HistorySender sendHistoryHandler;

    private void startPlayTask(PlayVideoEvent event) {
        if (event.getId() != playVideoEvent.getId()) {
            //该任务获取的结果已过时  不需要进一步处理
            return;
        }
        // The same film as last time, for instance the next episode, or a request without a film
        // starts directly.
        if (null != filmId && (filmId.equals(event.getFilmId()) || null == event.getFilmMain())) {//播放的影片相同并无版权风险
            startPlayTaskImpl(event);
        } else {
            // The film id is stored before the dialog is answered, so a second request for the
            // same film skips the notice.
            filmId = event.getFilmId();
            CustomDialogFragment copyRightTipDialog = new CustomDialogFragment();
            copyRightTipDialog.setContentTipIcon(R.mipmap.ic_play_tip);
            copyRightTipDialog.setConfirmText(TextUtil.getString(R.string.agree));
            copyRightTipDialog.setCancelText(TextUtil.getString(R.string.cancel));
            copyRightTipDialog.setContent(TextUtil.getString(R.string.copy_right_tip, event.getFilmMain().getSource(), TextUtil.getString(R.string.app_name_cut)));
            copyRightTipDialog.setMsgColor(Color.BLACK);
            copyRightTipDialog.setConfirmBtColor(ColorUtil.getColor(R.color.copy_right_confirm));
            copyRightTipDialog.setIgnoreBtColor(ColorUtil.getColor(R.color.copy_right_cancel));
            copyRightTipDialog.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                @Override
                public void onClick(View ignore) {
                    startPlayTaskImpl(event);
                    EventBus.getDefault().post(new RelatedEvent(2));
                    copyRightTipDialog.dismiss();
                }
            });
            copyRightTipDialog.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                @Override
                public void onClick(View ignore) {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });
            copyRightTipDialog.setOnCancelListener(new CustomDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(CustomDialogFragment fragment) {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });
            copyRightTipDialog.setOnCloseBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                @Override
                public void onClick(View ignore) {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });
            // The notice cannot be dismissed by tapping outside, so only its buttons decide.
            copyRightTipDialog.setIfCloseWhenTouchBlank(false);
            copyRightTipDialog.show(getFragmentManager(), "CopyRight");
        }
    }

    private String filmId;

    /**
     * Three routes: source_flag 0 remote pages are parsed into stream links, local files are
     * wrapped in a one-entry result, and every other case starts a download task that emits
     * nothing and reports back through mOnBtTaskHandler.
     */
    void startPlayTaskImpl(PlayVideoEvent event) {
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.parser_play_url)); //初始化显示播放器准备状态
        urlParserDispose = Observable.create((ObservableOnSubscribe<NewVideoInfo>) emitter -> {
            LogUtil.d("Ready play url to player...");
            if (event.getId() != playVideoEvent.getId()) {
                return; //已过时不作进一步处理
            }
            if (event.getFilmMain().getSource_flag() == 0 && !event.isLocalPath()) {
                NewVideoInfo result = null;
                try {
                    // The lock is an instance field, so parses started by this fragment run one at
                    // a time.
                    videoLock.lock();
                    result = VideoUtil.parserWebPageDefault(event.getPlayUrl(), event.getFilmMain().getSource());//视频播放流程
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    videoLock.unlock();
                }
                // Code 0 means success; extra data from the parser is copied into the event first.
                if (null != result && result.getCode() == 0) {
                    event.pickUpExtra(result.getExtra());
                    emitter.onNext(result);
                } else {
                    LogUtil.d(null == result ? "E_CODE_PARSER_PG_UNKNOWN" : result.getError(),
                            event.getPlayUrl(), event.getFilmMain().getSource());
                    // Failures still emit a result, an empty one when parsing returned null, so
                    // play can report the code.
                    emitter.onNext(null == result ? new NewVideoInfo() : result);
                }
            } else if (event.isLocalPath() && !TextUtil.isEmpty(event.getUrl())) {
                try {
                    NewVideoInfo result = new NewVideoInfo();
                    List<String> urls = new ArrayList<>();
                    urls.add(event.getUrl()); //真正播放的链接
                    LogUtil.d("Url:", event.getUrl());
                    // One result entry with the local URL and the event's quality, or "" when it
                    // has none.
                    NewVideoInfoResult infoResult = new NewVideoInfoResult(urls,
                            null == event.getQuality() ? "" : event.getQuality(), "",
                            "", 0L, 0L, 1);
                    ArrayList<NewVideoInfoResult> infoResults = new ArrayList<>();
                    infoResults.add(infoResult);
                    result.setResult(infoResults);
                    result.setCode(0);
                    result.setError("");
                    emitter.onNext(result);
                } catch (Exception ex) {
                    LogUtil.e(ex);
                }
            } else { //直接请求
                // BT and other requests go to VideoPlayController.download with type 1; the real
                // URL later arrives in onInitialized and playback starts from onPrepared.
                if (event.getId() != playVideoEvent.getId()) {
                    return;
                }
                LogUtil.d("Post video url to player:", event.getPlayUrl());
                try {
                    VideoPlayController.download(1, event.getDownloadUrl(), event.getOriginUrl(),
                            event.getFilmStage(), event.getFilmMain());
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NewVideoInfo>() {
            @Override
            public void accept(NewVideoInfo result) throws Exception {
                playerOperator.showPlayerInitViews(TextUtil.getString(R.string.ready_url_to_play)); //初始化显示播放器准备状态
                play(result, event);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable);
            }
        });
    }

    private Lock videoLock = new ReentrantLock();


    /**
     * A null result means failure: a network message or a generic failure, then a source-support
     * hint. A successful NewVideoInfo picks a quality on an IO thread and starts the player, and
     * any other result reports its error code.
     */
    void play(Object object, final PlayVideoEvent event) {
        if (null == object) {
            if (!NetUtil.Companion.isNetworkAvailable()) {
                ToastUtils.show(TextUtil.getString(R.string.net_not_available));
                playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available), event.getId());
            } else
                onFailed(true, event.getId());
            // The failure is reported first; the hint below needs a film source and a current
            // request.
            if (null == event || null == event.getFilmMain() || null == event.getFilmMain().getSource()) {
                return;
            }
            if (event.getId() != playVideoEvent.getId()) {
                //该任务获取的结果已过时  不需要进一步处理
                return;
            }
            // A supported source with no result gives the generic code 1000, an unsupported one
            // asks the user to upgrade.
            int supported = PluginMidWareManager.Companion.isSupport(event.getFilmMain().getSource());
            if (supported == PluginMidWareManager.CODE_NO_ERROR) {
                ToastUtils.show(TextUtil.getString(R.string.failed_play_video, String.valueOf(E_CODE_PARSER_PG_UNKNOWN)));
            } else if (PluginMidWareManager.CODE_NOT_SUPPORT == supported) {
                ToastUtils.show(TextUtil.getString(R.string.upgrade_app_to_support_source, playVideoEvent.getFilmMain().getSource()));
            }
        } else {
            if (object instanceof NewVideoInfo) {
                final NewVideoInfo result = (NewVideoInfo) object;
                if (result.getResult().size() > 0 && result.getCode() == 0) {
                    filterUrlDispose = Observable.create(new ObservableOnSubscribe<PlayVideoEvent>() {
                        @Override
                        public void subscribe(ObservableEmitter<PlayVideoEvent> emitter) throws Exception {
                            if (event.getId() != playVideoEvent.getId()) {
                                return; //已过时不作进一步处理
                            }
                            String realUrl = null;
                            // filterQuality returns a quality and URL pair; when it yields
                            // nothing, the first link of the first quality is used.
                            Pair<String, String> map = PluginMidWareManager.Companion.filterQuality(result);
                            if (null != map) {
                                event.setQuality(map.getFirst());
                                realUrl = map.getSecond();
                            }
                            if (null == realUrl) {//默认的分辨率列表第一个
                                event.setQuality(result.getResult().get(0).getQuality());
                                realUrl = result.getResult().get(0).getPlaylink().get(0); //真正播放的链接
                            }
                            realUrl = PluginMidWareManager.Companion.pullAwayConcat(realUrl, UtilBase.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "play.concat");
                            // The resolved stream becomes both the play and the download URL, and
                            // the origin URL and local flag stay unchanged.
                            event.setPlayUrl(realUrl, realUrl, event.getOriginUrl(), event.isLocalPath());
                            event.setGroupFlag(result.getGroupFlag());
                            emitter.onNext(event);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlayVideoEvent>() {
                        @Override
                        public void accept(PlayVideoEvent event) throws Exception {
                            // Stage state "tips_vip" or "2", or film state "1" when there is no
                            // stage, opens a dialog pointing to the origin page instead of
                            // playing.
                            if (((null != event.getFilmStage() && (event.getFilmStage().getState().equals("tips_vip") || event.getFilmStage().getState().equals("2")))) || (null == event.getFilmStage() && null != event.getFilmMain() && event.getFilmMain().getState().equals("1"))) {
                                openUrl(event.getOriginUrl(),
                                        TextUtil.getString(R.string.need_vip, event.getVideoName()));
                            } else {
                                initPlayer(event);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable);
                        }
                    });

                } else {
                    if (event.getId() != playVideoEvent.getId()) {
                        //该任务获取的结果已过时  不需要进一步处理
                        return;
                    }
                    // A non-zero code fails with the plugin's error text, with its own message for
                    // CODE_IS_VIP; code 0 without results is handled as the null case.
                    if (result.getCode() != 0) {
                        if (result.getCode() == PluginMidWareManager.CODE_IS_VIP) {
                            playerOperator.onFailed(true, TextUtil.getString(R.string.failed_parser_vip_video, "" + result.getCode(), PluginMidWareManager.Companion.getErrStr(result.getCode())), event.getId(), result.getCode(), true);
                        } else {
                            playerOperator.onFailed(true, TextUtil.getString(R.string.failed_parser_video, "" + result.getCode(), PluginMidWareManager.Companion.getErrStr(result.getCode())), event.getId(), result.getCode(), true);
                        }
                    } else {
                        play(null, event); //无可播放链接，按失败处理
                    }
                }
            }
        }
    }

    /**
     * Confirming opens the in-app web activity with the URL under the "url" key; without a child
     * fragment manager nothing is shown.
     */
    private void openUrl(final String url, String msg) {
        FragmentManager fm = safeGetChildFragmentManager();
        if (null == fm) {
            return;
        }
        PlayerDialogUtil.show(fm, msg, null,
                null, TextUtil.getString(R.string.confirm),
                TextUtil.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        UtilBase.startActivity(getContext(), UtilBase.getWebActivityClass(), bundle, false);
                    }
                });

    }

    /**
     * Share clicks are wired only here, so the share buttons do nothing until step 1 has run once
     * for the film.
     */
    private void initVideoInfo() {
        FragmentManager fm = safeGetChildFragmentManager();
        if (null == fm) {
            return;
        }
        VideoPlayBrefFragment.showPref(playVideoEvent.getFilmMain(), prefContainer, fm);

        shareBtn.setOnClickListener(this);
        shareHandleBtn.setOnClickListener(this);
        if (playVideoEvent.getFilmStage() == null) {
            episodeContainer.setVisibility(View.GONE);
        } else {

            episodeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set at the end of startPlay after related videos, episodes and comments are built; a reset
     * event clears it.
     */
    private boolean baseInfoInitialized = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only presses by the user count; programmatic setChecked calls in steps 4 and 7 and in
        // notifyBtState fall through here.
        if (!buttonView.isPressed()) {//只处理人为操作
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.mediacontroller_favorite || id == R.id.video_play_handle_favorite) {
            // The other favorite button is mirrored; its setChecked does not recurse because that
            // button is not pressed.
            if (id == R.id.mediacontroller_favorite) {
                favoriteHandleBtn.setChecked(isChecked);
            } else {
                favoriteBtn.setChecked(isChecked);
            }
            // Without a film nothing can be saved, so the toggle is reverted.
            if (null == playVideoEvent || null == playVideoEvent.getFilmMain()) {//影片为空不能收藏
                buttonView.setChecked(false);
                snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.failed_favorite_video_info), 3);
            } else {
                // Checking adds the film to favorites and unchecking deletes it by film id, both
                // through a DownloadTaskEvent.
                int action = isChecked ? AppMessage.MSG_FAVORITE_NEWITEM : AppMessage.MSG_FAVORITE_DELITEM_BYFILMID;
                DownloadTaskEvent taskEvent = new DownloadTaskEvent(action, VideoBaseInfoReportUtil.getVideoFavoriteBase(playVideoEvent));
                EventBus.getDefault().post(taskEvent);
                snackBarUtil.showLongSnackBar(snackContainer,
                        TextUtil.getString(!isChecked ? R.string.succeed_rm_favorite_video_info : R.string.succeed_favorite_video_info),
                        1);
            }
        } else if (id == R.id.video_play_handle_report_error_btn) {
            // The dialog reads the request, root view and last report state through the getter
            // when it needs them.
            ReportErrDialog btDlDialog = new ReportErrDialog();
            FragmentManager fm = safeGetChildFragmentManager();
            if (null == fm) {
                return;
            }
            btDlDialog.showAllowingStateLoss(fm, "Report_Error_Dialog");
            btDlDialog.setIfCloseWhenTouchBlank(false);
            btDlDialog.setPlayReportInfoGetter(new ReportErrDialog.PlayReportInfoGetter() {
                @Override
                public PlayVideoEvent getPlayVideoEvent() {
                    return playVideoEvent;
                }

                @Override
                public View getContentView() {
                    return new SoftReference<>(contentView).get();
                }

                @Override
                public Boolean getReportBtLastChecked() {
                    return lastChecked;
                }
            });
        }
    }

    /**
     * Last known state of the report-error button, kept for ReportErrDialog.
     */
    private Boolean lastChecked = false;

    /**
     * Resolves film and stage from the database in three passes: choose the film from its ids,
     * choose a stage id from history, then load stages and pick the one to play. Each pass quits
     * when a newer request has replaced this one.
     */
    public void initPlayEvent(PlayVideoEvent event) {
        if (playVideoEvent.getId() != event.getId()) {
            return; //该任务获取的结果已过时  不需要进一步处理
        }
        FilmMain filmMain = null;
        FilmStage filmStage = null;
        List<FilmMain> films = null;
        PlayHistory history = null;
        if ((null == event.getFilmMain() && ((null != event.getRealFilmID() && event.getRealFilmID() > 0) || !TextUtil.isEmpty(event.getFilmId())))) {
            if (null != event.getRealFilmID() && event.getRealFilmID() > 0) {//主影片Id
                // With auto origin switch on and a single-video film, all films sharing its film
                // id are loaded, so every origin of that title is a candidate.
                films = FilmDBUtil.getFilms(getContext(), event.getRealFilmID());
                if (null != films && films.size() > 0 && event.isIfAutoSwitchOrigin() && films.get(0).getStage_count() <= 0) {
                    films = FilmDBUtil.getFilm(getContext(), films.get(0).getFilm_id());
                }
            }
            if (null == films && !TextUtil.isEmpty(event.getFilmId())) {//影片Id
                films = FilmDBUtil.getFilm(getContext(), event.getFilmId());
            }
            if (playVideoEvent.getId() != event.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            if (null != films && films.size() > 0) {
                //查找历史记录和优先影片，首先确定是否存在观看历史
                if (films.get(0).getStage_count() <= 0) {
                    history = PlayHistoryUtil.getPlayHistory(getContext(), films.get(0).getFilm_id(), null);
                    if (null != history) {
                        for (FilmMain main : films) {
                            // Picks the film whose id matches the history's auto id, or the last
                            // one: ids 5, 7, 9 with history 7 give 7, with history 4 give 9.
                            if (main.getId().equals(history.getFilm_auto_id()) || films.indexOf(main) == films.size() - 1) {
                                filmMain = main;
                                break;
                            }
                        }
                        initPlayEvent(event, filmMain, event.getFilmStage());
                        filmMain = null;
                    } else {
                        if (!event.isLocalPath()) {
                            filmMain = OriginOperator.getPriorOrigin(films);
                            if (null != filmMain) {
                                initPlayEvent(event, filmMain, event.getFilmStage());
                            }
                            filmMain = null;
                        } else {
                            filmMain = OriginOperator.getPriorOrigin(films);
                            if (null != filmMain) {
                                event.setFilmMain(filmMain);
                            }
                        }
                    }
                } else if (null == event.getFilmMain()) {
                    // For a series the first film found is used, and its stage is chosen below.
                    filmMain = films.get(0);
                    initPlayEvent(event, filmMain, event.getFilmStage());
                    filmMain = null;
                }
            }
        }
        if (playVideoEvent.getId() != event.getId()) {
            return; //该任务获取的结果已过时  不需要进一步处理
        }
        Long target_stage_index = event.getStageIndex();
        if (null != event.getFilmMain() && event.getFilmMain().getStage_count() > 0
                && null == event.getFilmStage()
                && (null == event.getFilmStageId() || event.getFilmStageId() == -1)) {
            // Existing history is reused only when its stage index matches the target; otherwise
            // history is read for the target index.
            if (null == history || null == target_stage_index ||
                    null == history.getFilm_stage_index() || !history.getFilm_stage_index().equals(target_stage_index)) {
                history = PlayHistoryUtil.getPlayHistory(getContext(), event.getFilmMain().getFilm_id(), target_stage_index);
            }
            // A history stage id makes the next pass load the episode the user last watched.
            if (null != history && null != history.getFilm_stage_id() && history.getFilm_stage_id() > 0) {
                event.setFilmStageId(history.getFilm_stage_id());
                target_stage_index = history.getFilm_stage_index();
            }
        }
        if (playVideoEvent.getId() != event.getId()) {
            return; //该任务获取的结果已过时  不需要进一步处理
        }

        if (null != event.getFilmMain()
                && null == event.getFilmStage()
                && event.getFilmMain().getStage_count() > 0) {
            //剧集  需要稍后处理
            if (null == target_stage_index || target_stage_index == -1) {
                target_stage_index = null;
            }

            LongSparseArray<Map<String, FilmStage>> array = new LongSparseArray<>();
            List<FilmStage> filmStages = FilmDBUtil.getFilmStage(getContext(),
                    null == event.getFilmStageId() || event.getFilmStageId() < 0 ? null : event.getFilmStageId(),
                    event.getFilmMain().getFilm_id(),
                    target_stage_index, array);

            // Falls back in order: stage id with index, then index only, then any stage of the
            // film.
            if (null == filmStages || filmStages.size() == 0) {
                filmStages = FilmDBUtil.getFilmStage(getContext(), null, event.getFilmMain().getFilm_id(),
                        target_stage_index, array);
            }
            if (null == filmStages || filmStages.size() == 0) {
                filmStages = FilmDBUtil.getFilmStage(getContext(), null, event.getFilmMain().getFilm_id(),
                        null, array);
            }

            if (null != filmStages && filmStages.size() > 0) {
                filmStage = EpisodeUtils.getFirstPlayStage(event.getFilmMain(), filmStages);
                // With auto origin switch on, the preferred origin is chosen among stages that
                // share the picked episode index.
                if (event.isIfAutoSwitchOrigin()) {
                    List<FilmStage> inTarget = new ArrayList<>();
                    for (FilmStage stage : filmStages) {
                        if (stage.getStage_index().equals(filmStage.getStage_index())) {
                            inTarget.add(stage);
                        }
                    }
                    FilmStage priorOriginStage = OriginOperator.getPriorOriginStage(inTarget);
                    if (null != priorOriginStage) {
                        filmStage = priorOriginStage;
                    }
                }
                initPlayEvent(event, filmStage.getFilmMain(), filmStage);
            }
        }
    }

    /**
     * Null arguments leave the event's current film or stage in place.
     */
    public void initPlayEvent(PlayVideoEvent event, FilmMain filmMain, FilmStage filmStage) {
        if (null != filmStage) {
            event.setFilmStage(filmStage);
        }
        if (null != filmMain) {
            event.setFilmMain(filmMain);
        }
    }

    /**
     * A single video takes the first finished download for its film id; a series looks for a
     * finished task among stages with the same index, status 2 meaning finished. A hit sets the
     * local URL and marks the event local.
     */
    public void applyLocalDownloadedUrl(FilmStage targetStage, FilmMain targetMain, PlayVideoEvent event) {
        DownloadDBManager manager = new DownloadDBManager(getContext());
        if (null == targetStage && null != targetMain) {
            //非剧集
            List<DownloadDBTask> dbList = manager.getDownloadList(targetMain.getFilm_id(), 2);
            if (null != dbList && dbList.size() > 0) {
                DownloadDBTask task = dbList.get(0);
                String url = task.mTaskBase.mLocalUrl;
                event.setFilmMain(targetMain);
                event.setUrl(url);
                event.setLocalPath(true);
            }
        } else if (null != targetStage && null != targetMain) {
            try {
                List<FilmStage> filmStages = FilmDBUtil.getFilmStage(UtilBase.getAppContext(),
                        null, targetMain.getFilm_id(), targetStage.getStage_index());
                DownloadDBTask task = manager.getDownloadedTask(targetMain.getFilm_id(), filmStages);
                if (null != task) {
                    int status = task.mTaskBase.mStatus.mTaskStatus;
                    if (status == 2) {//下载完成
                        String url = task.mTaskBase.mLocalUrl;
                        event.setFilmStage(targetStage);
                        event.setFilmMain(targetMain);
                        event.setLocalPath(true);
                        event.setUrl(url);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Chooses the play URL and outer link from event URL, stage and film; a non-empty event URL is
     * then treated as local. For example, an online film with a downloaded file plays that file
     * with the origin URL as download and origin link.
     */
    public void suitPlayUrl(PlayVideoEvent event, FilmStage targetStage, FilmMain targetMain) {
        String url = null;
        String outLink = null == targetMain ? null : targetMain.getUrl();
        if (null == targetStage && null != targetMain && targetMain.getStage_count() > 0) {
            if (null != event.getUrl()) {//【本地】【个人】
                url = event.getUrl();
            } else {//【云端】
                url = targetMain.getUrl();
            }
            outLink = targetMain.getUrl();
        } else if (null != targetStage) {
            if (null == event.getUrl()) {//【一般剧集】
                url = targetStage.getUrl();

            } else {//【本地】
                url = event.getUrl();
            }
            outLink = targetStage.getUrl();
        } else if (null != targetMain) {//【单个影片】
            outLink = targetMain.getUrl();
            if (null != event.getUrl()) {//【本地】
                url = event.getUrl();
            } else {//【云端】
                url = targetMain.getUrl();
            }
        }

        // Online films (source_flag 0) get no download URL here; other films download from the
        // play URL.
        if (null != targetMain && targetMain.getSource_flag() == 0) {//【在线视频】
            event.setPlayUrl(url, null, outLink, false);
        } else {
            event.setPlayUrl(url, url, outLink, false);
        }

        if (!TextUtil.isEmpty(event.getUrl())) {
            // Non-online films fall back to the local URL as outer link when no origin URL is set.
            if (null != targetMain && targetMain.getSource_flag() != 0) {//【本地BT】
                if (null == event.getOriginUrl()) {
                    outLink = event.getUrl();
                } else {
                    outLink = event.getOriginUrl();
                }
                event.setPlayUrl(event.getUrl(), outLink, outLink, true);
            } else if (null == targetMain) {//【本地】【个人】
                event.setPlayUrl(event.getUrl(), event.getUrl(), event.getUrl(), true);
            } else {//【本地】【在线视频】
                event.setPlayUrl(event.getUrl(), event.getOriginUrl(), event.getOriginUrl(), true);
            }
        }
    }


    /**
     * Opens the cache dialog with a screenshot, from the player or from a cached shot when
     * playback has not started, and the episode map when an episode list exists.
     */
    public void download() {
        BitmapUtil.snapShotStatusBar(new WeakReference<Activity>(getActivity()));
        if (playVideoEvent == null) {
            ToastUtils.show(TextUtil.getString(R.string.wait_for_initialized));
            snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.wait_for_initialized), 3);
        } else {
            Bitmap playShot = playerOperator.getPlayerShot();
            if (playShot == null) {//未进入播放,由缓存获取截图
                playShot = BitmapUtil.getCachedScreenShot();
            }
            if(playVideoEvent != null && playVideoEvent.getFilmMain() != null) {
                VideoCacheFragment.show(getContext(), playVideoEvent.getFilmMain().getSource(), (null == episodeFragment || null == episodeFragment.get())?null:episodeFragment.get().getStageMap(),
                        true, playVideoEvent.getFilmMain().getFilm_id(), null, playShot, playVideoEvent.getFilmStage());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        if (null != playVideoEvent) {
            VideoPlayController.handleBtDownloadEvent(event, mOnBtTaskHandler, playVideoEvent.getRealFilmID(), playVideoEvent.getOriginUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayHistory(SendHistoryEvent sendHistoryEvent) {
        if (null == sendHistoryHandler) {
            sendHistoryHandler = new HistorySender(playerOperator, playVideoEvent);
        } else {
            sendHistoryHandler.setPlayerOperator(playerOperator);
            sendHistoryHandler.setPlayVideoEvent(playVideoEvent);
        }
        sendHistoryHandler.start(currentPlayPosition > 0 ? currentPlayPosition : 0);
    }

    /**
     * BT play task id from the download service; -1 means none, and sendStopBtDownloadEvent resets
     * it.
     */
    private long playTaskId = -1;

    /**
     * Shows the source link, then plays at once for an existing local file or on non-mobile
     * networks, asks first on mobile data, and fails offline. Origins are always rebuilt; related
     * videos, episodes and comments only once per film.
     */
    private void startPlay(final PlayVideoEvent event) {
        if (event.getFilmMain() == null || event.getFilmMain().getSource_flag() == 1) {
            playUrl.setText(TextUtil.getString(R.string.player_bt_url_tip, event.getOriginUrl()));
        } else {
            playUrl.setText(TextUtil.getString(R.string.player_url_tip, event.getOriginUrl()));
        }

        playUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-BT links open in a browser through ACTION_VIEW; BT links are copied to the
                // clipboard.
                if (event.getFilmMain().getSource_flag() != 1) {
                    Intent intent = new Intent();
                    Uri uri = Uri.parse(event.getOriginUrl());
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);

                    startActivity(intent);
                } else {
                    copyString2Clip(event.getOriginUrl(), TextUtil.getString(R.string.succeed_cp_bt_url),
                            TextUtil.getString(R.string.failed_cp_bt_url));
                }
            }
        });

        // A missing local file only shows a toast; the network checks below still decide what
        // happens next.
        if (event.isLocalPath() && !new File(event.getPlayUrl()).exists()) {//本地路径不存在
            ToastUtils.show(TextUtil.getString(R.string.failed_to_get_local_video_file));
        }
        if (event.isLocalPath() && new File(event.getPlayUrl()).exists()) {//播放本地资源
            startPlayTask(event);
        } else if (NetUtil.Companion.isNetworkAvailable() && !NetUtil.Companion.isWIFIAvailable()) {
            FragmentManager fm = safeGetChildFragmentManager();
            if (null != fm) {
                // Confirming plays over mobile data; cancel and dismiss both show the
                // connect-to-WiFi failure.
                PlayerDialogUtil.show("MOBILE_NETWORK_TIP", fm, TextUtil.getString(R.string.video_play_without_wifi_alert),
                        null, R.color.light_green_blue, TextUtil.getString(R.string.cancel),
                        TextUtil.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPlayTask(event);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerOperator.onFailed(true, TextUtil.getString(R.string.play_after_con_wifi), event.getId());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerOperator.onFailed(true, TextUtil.getString(R.string.play_after_con_wifi), event.getId());
                            }
                        });
            }
        } else if (!NetUtil.Companion.isNetworkAvailable()) {
            ToastUtils.show(TextUtil.getString(R.string.net_not_available));
            playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available), event.getId());
        } else {
            startPlayTask(event);
        }
        // Origins are rebuilt on every request because the current source may change.
        initOrigin(event);//初始化多播放源
        if (!baseInfoInitialized) {
            if (event.getId() != playVideoEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            initRelatedVideos(event);
            if (event.getId() != playVideoEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            startInitEpisodes();
            if (event.getId() != playVideoEvent.getId()) {
                return; //该任务获取的结果已过时  不需要进一步处理
            }
            FragmentManager fm = safeGetChildFragmentManager();
            if (null == fm) {
                return;
            }
            CommentManager.initRelatedAndCommentView(fm,
                    tablayRelatedComment, viewpaperRelatedComment, event, scrollView, rl_view_parent_scrolled, rl_view_parent_fixed_upper);
            baseInfoInitialized = true;
        }
    }

    /**
     * Fails on null or empty content or when no clipboard service is available; the result picks
     * which message is shown.
     */
    public void copyString2Clip(String content, String success, String fail) {
        boolean ifSucceed = true;
        if (content != null && content.length() > 0) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", content);
                if (clipData != null) {
                    cm.setPrimaryClip(clipData);
                } else {
                    ifSucceed = false;
                }
            } else {
                ifSucceed = false;
            }
        } else {
            ifSucceed = false;
        }

        ToastUtils.show(ifSucceed ? success : fail);
    }

    /**
     * Selecting another source saves the current position, pauses and posts a new, non-sticky
     * PlayVideoEvent for that source; choosing the same source only shows a toast.
     */
    private void initOrigin(final PlayVideoEvent event) {
        InitOriginTask originTask = new InitOriginTask(event, origin, new InitOriginTask.OnOriginSelectedListener() {
            @Override
            public void onSelected(FilmDBUtil.SourceInfo sourceInfo) {
                if (null != sourceInfo && !event.getFilmMain().getSource().equals(sourceInfo.getFilmMain().getSource())) {
                    playerOperator.closePreAd(true);
                    if (playerOperator.isInPlaybackState()) {
                        PlayHistoryUtil.sendPlayHistory(playerOperator.getCurrentPosition(), event, playerOperator.getDuration());
                        if (playerOperator.getCurrentPosition() > 0) {
                            PlayHistoryUtil.sendPlayHistory(playerOperator.getCurrentPosition(), event, playerOperator.getDuration());
                        }
                    }
                    playerOperator.pause(true);
                    playerOperator.showPlayerInitViews(TextUtil.getString(R.string.switch_other_origin, sourceInfo.getFilmMain().getSource())); //初始化显示播放器准备状态
                    PlayVideoEvent postEvent = new PlayVideoEvent(false, null, sourceInfo.getFilmMain().getId(),
                            sourceInfo.getFilmMain(), null == sourceInfo.getFilmStage() ? null : sourceInfo.getFilmStage().getId(),
                            sourceInfo.getFilmStage());
                    // Turning auto switch off keeps the chosen origin's film and stage from being
                    // replaced by initPlayEvent.
                    postEvent.setIfAutoSwitchOrigin(false);//防止因为切换其他源后变更分割编号和剧集
                    EventBus.getDefault().post(postEvent);

                } else {
                    ToastUtils.show(TextUtil.getString(R.string.same_source));
                }
            }
        }, playerOperator.getOriginOperator());
        originTask.execute(event);
    }

    /**
     * Fills the title, score and info lines from the film and hides the skeleton; without a film
     * nothing changes.
     */
    private void initRelatedVideos(PlayVideoEvent event) {
        if (event != null && event.getFilmMain() != null) {
            FilmMain filmMain = event.getFilmMain();
            videoName.setText(filmMain.getName());
            skeletonScreen.hide();
            // A score above 0 is shown in the gradient color; otherwise the score view is hidden.
            if (filmMain.getScore() > 0) {
                videoScore.setVisibility(View.VISIBLE);
                videoScore.setTextColor(getColor(filmMain.getScore()));
                videoScore.setText(TextUtil.getString(R.string.score_with_unit, filmMain.getScore()));

            } else {
                videoScore.setTextColor(getColor(0.5));
                videoScore.setText(TextUtil.getString(R.string.waiting_statistic));
                videoScore.setVisibility(View.GONE);
            }
            // A play-count suffix is added only when the count is above 0.
            String times = filmMain.getPlaycount() > 0 ? (" • " + TextUtil.getChineseNumber(filmMain.getPlaycount()) + "次播放") : "";
            videoInfo.setText(filmMain.getIssue_time() + times);
            // Shows the IP string and the IMEI joined by "_", using "" when no IMEI is available.
            identify.setText(SettingAttributeUtil.getIpStr() + "_" + (UtilBase.getImei() == null ? "" : UtilBase.getImei()));
        }
    }

    private List<Integer> colors;

    /**
     * Builds a 100-step gradient from three colors on first use and indexes it by score × 10:
     * score 7.5 uses index 75.
     */
    int getColor(double score) {
        if (colors == null) {
            int[] color = new int[]{Color.parseColor("#01d009"), Color.parseColor("#f7e11e"), Color.parseColor("#e12016")};
            colors = ColorUtil.getLineGradientColors(color, 100);
        }
        return ColorUtil.getColor(colors, (int) (score * 10));
    }

    /**
     * Weakly held because the fragment manager owns the episode fragment after commit.
     */
    private WeakReference<VideoPlayEpisodeFragment> episodeFragment = null;

    /**
     * 初始化选集
     */
    private void startInitEpisodes() {
        // Only series get an episode list; any old fragment is reset and a new one added or
        // swapped in, then wired to the next button.
        if (playVideoEvent != null && null != playVideoEvent.getFilmMain() && null != playVideoEvent.getFilmMain().getStage_count() && playVideoEvent.getFilmMain().getStage_count() > 0) {
            if (null != episodeFragment && null != episodeFragment.get()) {
                episodeFragment.get().reset();
            }
            episodeFragment = new WeakReference<>(new VideoPlayEpisodeFragment());
            episodeFragment.get().setPlayerRelatedGetter(playerRelatedGetter);
            Bundle bundle = new Bundle();
            bundle.putString("FILM_ID", playVideoEvent.getFilmMain().getFilm_id());
            episodeFragment.get().setArguments(bundle);
            FragmentManager fm = safeGetChildFragmentManager();
            if (null == fm) {
                return;
            }
            if (episodeContainer.getChildCount() == 0) {
                fm.beginTransaction().add(episodeContainer.getId(), episodeFragment.get()).commit();
            } else {
                getChildFragmentManager().beginTransaction().replace(episodeContainer.getId(), episodeFragment.get()).commit();
            }
            playerOperator.initNextStageListeners(episodeFragment.get());

        }
    }

    @Override
    public boolean onBackPressed() {
        playerOperator.doBackPressAction();
        return true;
    }

    /**
     * Marker event that starts or restarts the HistorySender.
     */
    private class SendHistoryEvent {

    }

    /**
     * Passes a null message and code, and true for the last flag of playerOperator.onFailed.
     */
    private void onFailed(boolean errorInsideVLC, int playId) {
        onFailed(errorInsideVLC, null, null, playId);
    }

    private void onFailed(boolean errorInsideVLC, @Nullable String errorMsg, Integer code, int playId) {
        playerOperator.onFailed(errorInsideVLC, errorMsg, playId, code, true);
    }

    /**
     * Download task id kept by mOnBtTaskHandler.
     */
    private long downloadTaskId = -1;

    private Disposable tipDispose;

    /**
     * Shows the slow-speed download hint only for a non-local BT request whose download button is
     * visible; after 5000 ms the same checks run again and the fragment must still be added.
     */
    private void showBtDlPopup() {
        playerPresenter.hideBtDlPopup();
        if (null == playVideoEvent || null == playVideoEvent.getFilmMain()
                || playVideoEvent.getFilmMain().getSource_flag() != 1
                || playVideoEvent.isLocalPath() //Bt视频且未下载的才提示
                || Math.abs(scrollView.getScrollY()) >= dlBtn.getHeight()) {
            return;
        }
        Rect rect = new Rect();
        scrollView.getHitRect(rect);
        if (!dlBtn.getLocalVisibleRect(rect)) {
            return;
        }
        tipDispose = Observable.timer(5000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    // A weak reference keeps the delayed tip from holding the button after the
                    // view is gone.
                    WeakReference<View> anchor = new WeakReference<View>(dlBtn);

                    @Override
                    public void accept(Long aLong) throws Exception {

                        Rect rect = new Rect();
                        scrollView.getHitRect(rect);
                        if (null == anchor || null == anchor.get() || !isAdded()) {
                            return;
                        }
                        if (Math.abs(scrollView.getScrollY()) >= anchor.get().getHeight()) { //滚出顶部
                            return;
                        }
                        if (!anchor.get().getLocalVisibleRect(rect)) { //可见区域为空
                            return;
                        }
                        playerPresenter.setPopupTip(new PopupTip());
                        playerPresenter.showTip(TextUtil.getString(R.string.click_to_dl_due_to_low_speed), anchor, 5000, 5000,
                                0, -30, null);
                    }
                });
    }

    /**
     * Bridges BT download callbacks to this fragment, storing the task ids and initialised flag in
     * the outer fields.
     */
    class MOnBtTaskHandler extends VideoPlayController.OnBtTaskHandler {
        private int playId = -1;

        @Override
        public boolean isHasInitialized() {
            return hasInitialized;
        }

        @Override
        public void setHasInitialized(boolean initialized) {
            hasInitialized = initialized;
        }

        @Override
        public long getPlayTaskId() {
            return playTaskId;
        }

        @Override
        public void setPlayTaskId(long taskId) {
            playTaskId = taskId;
        }

        @Override
        public long getDownloadTaskId() {
            return downloadTaskId;
        }

        @Override
        public void setDownloadTaskId(long taskId) {
            downloadTaskId = taskId;
        }

        @Override
        public void onTaskExists() {
            ToastUtils.show(TextUtil.getString(R.string.already_exist_in_dl_queue));
        }

        @Override
        public void onInitialized(String playUrl, String task_origin) {//拿到真实播放地址，准备开始播放
            if (null != playUrl) {
                playerOperator.initViewState();
                playerOperator.setVideoName(playVideoEvent.getVideoName());
                playVideoEvent.setPlayUrl(playUrl, playVideoEvent.getOriginUrl(),
                        playVideoEvent.getOriginUrl(), false);
                hasInitialized = false;
                playerOperator.showPlayerInitViews();
                showBtDlPopup();
            } else if (null != playVideoEvent && null != playVideoEvent.getOriginUrl() && task_origin.equals(playVideoEvent.getOriginUrl())) {
                //解析播放失败
                playerOperator.onFailed(true, TextUtil.getString(R.string.failed_get_play_url), playId);
            }

        }

        @Override
        public void onInitializedError(int errCode, String error,
                                       String task_origin, Long playTaskId) {
            // Errors count only for the current origin, or when no origin is given, and only for
            // the current task id or when none is known yet.
            if (null == task_origin || task_origin.equals(playVideoEvent.getOriginUrl())) {
                if (getPlayTaskId() == -1 || playTaskId == getPlayTaskId()) {
                    VideoPlayBaseFragment.this.onFailed(true, TextUtil.getString(R.string.retry_play_after_failed, errCode, error), errCode, playId);
                }
            }
        }

        @Override
        public void onPrepareProgress(long percent, int speed, String flag, String length) {
            // Progress text is shown only while the player is not yet playing.
            if (!playerOperator.isPlaying()) {
                String flag_length = flag + length;
                playerOperator.setVideoChangeLoadingText(flag_length);
            }
        }

        @Override
        public void onPrepared(int length) {
            initPlayerWithBufferSize(length, playVideoEvent);
            playerOperator.setVideoChangeLoadingText(TextUtil.getString(R.string.intelligent_index_video_after_base_data_initialized));
        }

        @Override
        public void onOtherUnhandledEvent(DownloadTaskEvent taskEvent) {
            switch (taskEvent.mMsgType) {
                case AppMessage.MSG_CLEARCACHE_RESPONSE_FILE:
                    ClearCacheUtil.setPathCacheList((List) taskEvent.mMsgData);
                    break;
                case AppMessage.MSG_APP_NOTENGOUGHSPACE:
                    if (isVisible() && !CacheSettingUtil.getIsNotPromptAnymore(getActivity())) {
                        FragmentManager fm = safeGetChildFragmentManager();
                        if (null == fm) {
                            return;
                        }
                        new NoSpaceDialog().showCleanDialog(getContext(),
                                (DownloadDBManager.CacheFileSize) taskEvent.mMsgData, fm);
                    }
                    break;
            }
        }

        @Override
        public void onPureDownloadStarted() {
            super.onPureDownloadStarted();
        }

        @Override
        public void onPureDownloadFailed(int failCode) {
            super.onPureDownloadFailed(failCode);
        }
    }

    private boolean hasInitialized;

    private boolean isCurrentTask(int taskId, int viewId) {
        return taskId == viewId;
    }

    /**
     * Popups are off while stopped and back on in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != playerPresenter) {
            playerPresenter.setPopupEnable(false);
        }
    }

    @Override
    public void onLowMemory() {
        // Lets Glide trim its caches when memory runs low.
        super.onLowMemory();
        if (getContext() != null) {
            Glide.get(getContext()).onLowMemory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != playerPresenter) {
            playerPresenter.setPopupEnable(true);
        }

    }


    /**
     * Pauses the player and listener, saves play history and stops network monitoring; onResume
     * re-registers it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != playerOperator.getPlayerListener()) {
            playerOperator.getPlayerListener().onPause();
        }
        LogUtil.d("On Pause");
        playerOperator.pause(true, true);
        playerOperator.onPause();

        if (playerOperator.initializedPlayer()) {
            // Observable.just without a scheduler runs synchronously, so the history is saved on
            // the main thread before onPause returns.
            sendHistoryDisposable = Observable.just("SendPlayHistory").subscribe(new Consumer<String>() {
                @Override
                public void accept(@NonNull String s) throws Exception {
                    long currentPosition = playerOperator.getCurrentPosition(), duration = 0;
                    // Here duration holds the stored history position; at position 0 with 45000
                    // stored, 45000 is sent, so pausing before playback does not overwrite history
                    // with 0.
                    if (currentPosition == 0 && playVideoEvent != null && null != playVideoEvent.getFilmMain()) {
                        duration = PlayHistoryUtil.getPlayHistoryPosition(PlayHistoryUtil.getPlayHistory(getContext(), playVideoEvent.getFilmMain().getFilm_id(),
                                null == playVideoEvent.getFilmStage() ? null : playVideoEvent.getFilmStage().getStage_index()));
                    }
                    PlayHistoryUtil.sendPlayHistory(currentPosition <= 0 ? duration : currentPosition, playVideoEvent, playerOperator.getDuration());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MobclickAgent.reportError(getContext(), throwable);
                    LogUtil.e(throwable);
                }
            });
        }
        playerOperator.unregisterNetReceiver();
    }


    @Override
    public void onResume() {
        // Resumes the operator, restarts network monitoring and makes sure the download services
        // run.
        super.onResume();
        LogUtil.d("On Resume");
        playerOperator.onResume(false);
        playerOperator.registerNetReceiver();
        DownloadUtils.startDownloadServices();
    }

    /**
     * Stops BT downloads, sends the play report when a title was shown, then resets and destroys
     * the player and releases the wake request.
     */
    @Override
    public void onDestroyView() {
        sendStopBtDownloadEvent();
        VideoBaseInfoReportUtil.PlayDurationExt playDurationExt = this.playDurationExt;
        // A non-empty title means video info was shown, so a report with the cached position and
        // duration is sent.
        if (!TextUtil.isEmpty(videoName.getText()) && null != playDurationExt) {
            /*当前视频时长和总时长*/
            playDurationExt.setVideoCurrentPos(playerOperator.getCachedCurrentPos());
            playDurationExt.setVideoDuration(playerOperator.getCachedDuration());
            VideoBaseInfoReportUtil.reportTj(getContext(), playVideoEvent.getFilmMain(), playVideoEvent.getFilmStage(), playVideoEvent.getVideoName(), playDurationExt, null, null);
        }
        reset();
        if (mShareWindow != null) {
            mShareWindow.close();
        }
        playVideoEvent.getVideoName();
        if (playerOperator != null) {
            playerOperator.onDestroy();
        }
        wakeRelease();
        super.onDestroyView();
    }

    /**
     * Used when the view is created and destroyed: it unregisters EventBus, clears Glide memory,
     * cancels all chains, hides popups, resets the episode list and reports the request as
     * stopped.
     */
    public void reset() {
        unregisterEventBus();
        Glide.get(getContext()).clearMemory();
        disposeAll();
        if (null!= playerPresenter){
            playerPresenter.hideBtDlPopup();
        }
        if (null != episodeFragment && null != episodeFragment.get()) {
            episodeFragment.get().reset();
        }
        if (null != playVideoEvent && null != playVideoEvent.getFilmMain()) {
            VideoPlayController.sendPlayStateEvent(playVideoEvent.getFilmMain(), playVideoEvent.getFilmStage(), true);
        }
    }

    /**
     * Cancels every stored subscription; fields still holding finished ones are disposed again.
     */
    private void disposeAll() {
        dispose(tipDispose);
        dispose(findHistoryPosDisposable);
        dispose(urlParserDispose);
        dispose(baseVideoInfoDispose);
        dispose(errCompleteDisposable);
        dispose(sendHistoryDisposable);
        dispose(resumePlayDisposable);
        dispose(filterUrlDispose);
    }

    private void dispose(Disposable disposable) {
        if (null != disposable) {
            disposable.dispose();
        }
    }

    /**
     * Asks the controller to stop the BT task for playTaskId, then resets the id to -1.
     */
    public void sendStopBtDownloadEvent() {
        VideoPlayController.sendStopBtDownloadEvent(playTaskId);
        playTaskId = -1;
    }

    /**
     * Only action and obj2 are used here: action 1 means share, obj2 the image URL.
     */
    class CommonEvent {
        int action;
        Object obj2;
        long arg1;
        Object obj1;
    }

    /**
     * Success hides the share badge and saves the film id; success, error and cancel all re-enable
     * both share buttons.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @desc 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.share_success));
            shareBtn.setBadgerVisibility(false);
            shareHandleBtn.setBadgerVisibility(false);
            if (null != playVideoEvent && null != playVideoEvent.getFilmMain()) {
                ShareUtil.saveRecommMoveId(playVideoEvent.getFilmMain().getFilm_id());
            }
            shareBtn.setEnabled(true);
            shareHandleBtn.setEnabled(true);
        }

        /**
         * @desc 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(TextUtil.getString(R.string.share_failure) + t.getMessage());
            shareBtn.setEnabled(true);
            shareHandleBtn.setEnabled(true);
        }

        /**
         * @desc 分享取消的回调
         * @param platform 平台
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.cancel_share));
            shareBtn.setEnabled(true);
            shareHandleBtn.setEnabled(true);
        }
    };

    /**
     * Asks the app to reopen the play screen with the given request; action defaults to 0 and its
     * handler does not read it.
     */
    public static class ReopenPlayEvent {
        PlayVideoEvent playVideoEvent;
        int action = 0;

        public ReopenPlayEvent(PlayVideoEvent event) {
            playVideoEvent = event;
        }

        public ReopenPlayEvent(PlayVideoEvent event, int action) {
            playVideoEvent = event;
            this.action = action;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReopenPlay(ReopenPlayEvent event) {
        unregisterEventBus();
        EventBus.getDefault().postSticky(event.playVideoEvent);
        getContext().startActivity(new Intent(getContext(), UtilBase.getPlayActivityClass()));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventIncompleteDlPlay(PlayerStickyEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        event.handleEventInMainThread(event, contentView);
    }

    /**
     * Wraps the request as input for the cast device list.
     */
    public ControlInputData PlayEvent2ControlData(PlayVideoEvent event) {
        return new ControlInputData(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSettingsChanged(SettingsDialogFragment.SettingsEvent event) {
        // Action 0 applies changed player settings to the operator.
        if (event.action == 0) { //调整设置
            playerOperator.changeOptions(event.settings);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBtState(ReportErrUtil.ErrReportStateEvent event) {
        if (event.action == 1) {
            reportErrorBtn.setChecked((Boolean) event.state_bt);
            if (lastChecked != (Boolean) event.state_bt) {
                lastChecked = (Boolean) event.state_bt;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUrgeBtState(VideoStateEvent event) {
        if (urgeUpdateBtnTV != null) {
            Integer drawableId = (Boolean) event.state ? R.drawable.ic_bell_checked : R.drawable.ic_bell_unchecked;
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
            urgeUpdateBtnTV.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * Posts a sticky request with only the auto film id and opens the play activity; initPlayEvent
     * later loads the film by that id.
     */
    public static void play(Context context, Long autoFilmId) {
        PlayVideoEvent targetEvent = new PlayVideoEvent(false, null, autoFilmId, null, null, null);
        EventBus.getDefault().postSticky(targetEvent);
        context.startActivity(new Intent(context, UtilBase.getPlayActivityClass()));
    }


    /**
     * state drives the urge-update bell and state_bt the report button; both are cast to Boolean
     * by their handlers.
     */
    public static class VideoStateEvent {
        public VideoStateEvent(int action, Object state, Object state_bt) {
            this.action = action;
            this.state = state;
            this.state_bt = state_bt;
        }

        int action;
        Object state;
        Object state_bt;
    }

    /**
     * Casting needs a resolved film, a request that has reached the player, and an error code of 0
     * from CLinkUtils; otherwise a snack explains which condition failed.
     */
    public void onclinkClick() {
        if (null != playVideoEvent && null != playVideoEvent.getFilmMain()) {
            if (mClinkReady) {
                int errorCode = CLinkUtils.isCanClink(playVideoEvent.getFilmMain().getSource_flag(), playVideoEvent.getFilmMain().getSource(), playVideoEvent.getPlayUrl());
                if (errorCode == 0) {
                    DevicesFragment df = new DevicesFragment();
                    df.setPostMsgType(AppMessage.MSG_CLINK_SELECTDEVICE);
                    df.setInputData(PlayEvent2ControlData(playVideoEvent));
                    FragmentManager fm = safeGetChildFragmentManager();
                    if (null == fm) {
                        return;
                    }
                    df.showAllowingStateLoss(fm, "CLink_Devices");
                } else {
                    int errTextId = CLinkUtils.getCanLinkErrTextRes(errorCode);
                    snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(errTextId), 3);
                }
            } else {
                snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.canclink_parsing), 3);
            }
        } else snackBarUtil.showLongSnackBar(snackContainer, TextUtil.getString(R.string.canclink_unknow), 3);
    }
}
