/*
 * Shows a film's cache screen: a header with a blurred screenshot and the film's details, and then
 * either per-source episode tabs or a single download button. Downloads are queued by posting
 * tasks on EventBus. The static show() packs its arguments into a CacheEvent and starts the host
 * activity with it as a sticky event. onEventReceived takes that event once the views exist, loads
 * the background and film info on RxJava io threads, chooses a layout, and may repost the same
 * event to itself after loading stages. CheckDownloadEvent and DownloadTaskEvent bring download
 * state back to mark queued episodes and set the badge count.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StatusBarUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.common.widget.StarView;
import com.quamevan.player.common.widget.badger.BadgerImageTextView;
import com.quamevan.player.common.widget.utils.AnimationUtils;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for the cache screen; it also handles clicks on the back, share and download-history
 * views. The cacheEvent field is the state that background loads and spinner choices both change
 * in place.
 */
public class VideoCacheFragment extends BaseFragment implements View.OnClickListener {


    TextView toolbar_for_history;
    ViewGroup container;
    private ViewGroup infoContainer;
    private ImageView img;
    private TextView title;
    private StarView star;
    private TextView score;
    private TextView actor;
    private TextView category;
    private TextView region;
    private TextView description;
    Spinner spinner;
    TabLayout tabLayout;
    CanWrapContentViewPaper viewPager;
    /**
     * Builds the episode tabs and pager for the chosen source and keeps the set of stage indexes
     * already selected for download.
     */
    private EpisodeManager episodeManager;
    private ImageView back;
    private BadgerImageTextView dl_btn;
    private CompoundButton filmDlBtn;
    private TextView flagText;
    private View filmDlBtnWrapper;
    private ImageView share;

    /**
     * Null until the first CacheEvent arrives; that first arrival is the one that starts the
     * header loads. Later arrivals only replace the reference and repeat the layout choice.
     */
    private CacheEvent cacheEvent;
    //read just once
    private boolean hasTryGetStages;
    /**
     * Filled once in initOrigin and then reused, so switching sources does not query the database
     * again.
     */
    private List<FilmDBUtil.FilmInfo> sourceInfoList;
    /**
     * Stays null until the background link building in onEventReceived gets a non-null link back;
     * until then share() only shows an initializing toast.
     */
    private ShareUtil.ShareEvent shareEvent = null;
    /**
     * Holds the header subscriptions from onEventReceived so that onDestroy can drop them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cache, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before anything below uses them, including the sticky event handler
        // that registration can trigger.
        bindView(view);
        StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), infoContainer);
        episodeManager = new EpisodeManager();
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        dl_btn.setOnClickListener(this);
        filmDlBtn.setOnCheckedChangeListener(episodeOnCheckListener);
        // Moves the badge to the left side of the download-history button and sets its padding and
        // text size from dimension resources.
        dl_btn.setBadgerLeft(true, DisplayUtil.dp2px(getContext(), getContext()
                .getResources().getDimension(R.dimen.video_cache_dl_btn_padding)));
        dl_btn.setBadgerTextSize(DisplayUtil.sp2px(getContext(), getContext().getResources()
                .getDimension(R.dimen.video_cache_badger_txt_size)));
        // Done last because EventBus delivers a pending sticky CacheEvent during registration, and
        // that handler needs the bound views and episodeManager.
        registerEventBus();
    }

    private void bindView(View view) {
        toolbar_for_history = (TextView) view.findViewById(R.id.toolbar_for_history);
        container = (ViewGroup) view.findViewById(R.id.container);
        infoContainer = (ViewGroup) view.findViewById(R.id.info_container);
        img = (ImageView) view.findViewById(R.id.video_cache_img);
        title = (TextView) view.findViewById(R.id.video_cache_title);
        actor = (TextView) view.findViewById(R.id.video_cache_actor);
        category = (TextView) view.findViewById(R.id.video_cache_category);
        region = (TextView) view.findViewById(R.id.video_cache_region);
        score = (TextView) view.findViewById(R.id.video_cache_score);
        star = (StarView) view.findViewById(R.id.video_cache_score_star);
        spinner = (Spinner) view.findViewById(R.id.video_cache_origin);
        description = (TextView) view.findViewById(R.id.video_cache_des);
        tabLayout = (TabLayout) view.findViewById(R.id.video_episode_range_tab);
        viewPager = (CanWrapContentViewPaper) view.findViewById(R.id.video_episode_view_paper);
        back = (ImageView) view.findViewById(R.id.video_cache_back);
        share = (ImageView) view.findViewById(R.id.video_cache_share);
        dl_btn = (BadgerImageTextView) view.findViewById(R.id.video_episode_dl_btn);
        flagText = (TextView) view.findViewById(R.id.video_play_episode_flag_text);
        filmDlBtn = (CompoundButton) view.findViewById(R.id.video_cache_film_dl_btn);
        filmDlBtnWrapper = view.findViewById(R.id.video_cache_film_dl_btn_wrapper);
    }

    /**
     * Runs on the main thread for the sticky event from showInternal and again for each repost.
     * Only the first call starts the background and film-info loads. Every call then chooses a
     * layout: tabs when stageMap has entries, a background stage lookup when one is still
     * possible, the single download button when the film has zero stages, and otherwise a toast.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(CacheEvent cacheEvent) {
        if (this.cacheEvent == null) {
            this.cacheEvent = cacheEvent;
            // Builds the header background off the main thread. The screenshot is cropped, blurred
            // and darkened with the cache_darker_bg colour. If darkening returns null, plain black
            // is used. If the blur returns null, nothing is emitted and the background stays
            // unchanged.
            disposables.add(Observable.create(new ObservableOnSubscribe<Drawable>() {
                @Override
                public void subscribe(ObservableEmitter<Drawable> e) throws Exception {
                    if (cacheEvent.screenShot != null) {
                        Bitmap b = BitmapUtil.fastBlur(BitmapUtil.crop(cacheEvent.screenShot, 0, 0), 0.3f, 20);
                        if (b != null) {
                            Drawable drawable = BitmapUtil.darker(getContext(), b,
                                    ContextCompat.getColor(UtilBase.getAppContext(), R.color.cache_darker_bg));
                            e.onNext(drawable == null ? new ColorDrawable(Color.BLACK) : drawable);
                        }
                    } else {
                        // With no screenshot, the error consumer below sets a solid black
                        // background.
                        e.onError(new Throwable("No screenshot"));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Drawable>() {
                        @Override
                        public void accept(Drawable background) throws Exception {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                infoContainer.setBackground(background);
                            } else {
                                infoContainer.setBackgroundDrawable(background);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            infoContainer.setBackgroundColor(Color.BLACK);
                        }
                    }));

            // Loads film details only when the caller did not supply them. The result is written
            // back into cacheEvent.filmInfo on the io thread, so the layout branches can read it
            // later.
            disposables.add(Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    if (cacheEvent.filmInfo == null) {
                        // Six column flags, all true; initOrigin passes the same set to
                        // getOriginInfoList.
                        Map<String, Boolean> columnDisplayState = new HashMap<>();
                        columnDisplayState.put("detail", true);
                        columnDisplayState.put("source", true);
                        columnDisplayState.put("url", true);
                        columnDisplayState.put("source_flag", true);
                        columnDisplayState.put("stage_count", true);
                        columnDisplayState.put("film_id", true);
                        cacheEvent.filmInfo = FilmDBUtil.getVideoInfo(getContext(),
                                cacheEvent.film_id, columnDisplayState, cacheEvent.initSource);
                    }
                    if (cacheEvent.filmInfo != null) {
                        e.onNext(cacheEvent.filmInfo);
                    } else {
                        e.onError(new Throwable(TextUtil.getString(R.string.failed_to_get_video_info)));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                        @Override
                        public void accept(final FilmDBUtil.FilmInfo filmInfo) throws Exception {
                            GlideUtils.load(getContext(), filmInfo.getImageUrl(), img, R.mipmap.ic_video_place_holder);
                            title.setText(filmInfo.getName());
                            // Stars are half the score, so a score of 8.0 gives a rating of 4.0.
                            star.setRating(filmInfo.getScore().floatValue() / 2f);
                            score.setText(String.valueOf(filmInfo.getScore()));
                            actor.setText(filmInfo.getActor());
                            category.setText(filmInfo.getCategory());
                            region.setText(filmInfo.getRegion());
                            description.setText(filmInfo.getDes());
                            // The stage lookup may finish before this film info arrives. In that
                            // case the zero-stage branch was skipped because filmInfo was null, so
                            // the handler runs again to show the single download button.
                            if (hasTryGetStages && filmInfo.getStage_count() == 0) {
                                onEventReceived(cacheEvent);
                            }
                            // Builds the share data on a separate thread. The film URL is
                            // Base64-encoded into a query parameter and passed to
                            // ShareUtil.getPlayUrl. A null result leaves shareEvent null.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String link = "http://www.video-share.example/share.php?url=" + StringEncodeFunction.String2Base64(filmInfo.getUrl());
                                    String shortLink;
                                    if ((shortLink = ShareUtil.getPlayUrl(link)) != null) {
                                        shareEvent = new ShareUtil.ShareEvent(filmInfo.getName(), shortLink
                                                , filmInfo.getImageUrl(), filmInfo.getDes());
                                    }
                                }
                            }).start();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(throwable.getMessage());
                        }
                    }));
        }
        // Repeat calls from reposts or source changes replace the current event, while the header
        // loads above do not run again.
        this.cacheEvent = cacheEvent;
        // Multi-episode case: show the tabs, pager and flag text, hide the single download button,
        // and build the episodes in init().
        if (cacheEvent.stageMap != null && cacheEvent.stageMap.size() != 0) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            flagText.setVisibility(View.VISIBLE);
            filmDlBtnWrapper.setVisibility(View.INVISIBLE);
            init();
        } else if (cacheEvent.film_id != null && !hasTryGetStages
                && (cacheEvent.filmInfo == null || cacheEvent.filmInfo.getStage_count() > 0)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    hasTryGetStages = true;
                    cacheEvent.stageMap = FilmDBUtil.getClassifyStage(getContext(),
                            cacheEvent.film_id);
                    // Reposting the same object sends it back to onEventReceived on the main
                    // thread. There stageMap, if filled, selects the tab branch, and
                    // hasTryGetStages blocks a second lookup.
                    EventBus.getDefault().post(cacheEvent);//send event to self
                }
            }).start();
        } else if (cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() == 0) {
            tabLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            flagText.setVisibility(View.INVISIBLE);
            filmDlBtnWrapper.setVisibility(View.VISIBLE);
            initOrigin(cacheEvent.filmInfo);
            updateDlState(cacheEvent.filmInfo);
        } else if (!hasTryGetStages || cacheEvent.filmInfo != null) {
            ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
        }
    }

    /**
     * Looks only at the first download row for the film's real id. With no rows it emits 2; if
     * that row's status is 2 it emits 0; otherwise it emits 1. The consumer turns these into the
     * button's text, enabled state and checked state.
     */
    private void updateDlState(final FilmDBUtil.FilmInfo filmInfo) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                DownloadDBManager downloadDBManager = new DownloadDBManager(getContext());
                List<DownloadDBTask> downloadDBTasks = downloadDBManager.getDownloadList(filmInfo.getRealFilmId());
                if (downloadDBTasks == null || downloadDBTasks.size() == 0) {
                    e.onNext(2);
                } else if (downloadDBTasks.get(0).mTaskBase.mStatus.mTaskStatus == 2) {
                    e.onNext(0);
                } else {
                    e.onNext(1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        switch (integer) {
                            case 0:
                                filmDlBtn.setText(TextUtil.getString(R.string.downloaded));
                                // setChecked here is not a press, so episodeOnCheckListener
                                // ignores it and no download starts.
                                filmDlBtn.setEnabled(false);
                                filmDlBtn.setChecked(true);
                                break;
                            case 1:
                                filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                                filmDlBtn.setEnabled(false);
                                filmDlBtn.setChecked(true);
                                break;
                            case 2:
                                filmDlBtn.setText(TextUtil.getString(R.string.dl_by_tap_here));
                                filmDlBtn.setEnabled(true);
                                filmDlBtn.setChecked(false);
                                break;
                        }
                    }
                });
    }

    //Origin for films whose stage count is zero in Database film
    private void initOrigin(final FilmDBUtil.FilmInfo filmInfo) {
        // Loads the other sources for this film once, then fills the spinner on the main thread.
        // The currently chosen source is filmInfo.getSource().
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                Map<String, Boolean> conditions = new HashMap<>();
                conditions.put("detail", true);
                conditions.put("source", true);
                conditions.put("url", true);
                conditions.put("source_flag", true);
                conditions.put("stage_count", true);
                conditions.put("film_id", true);
                if (sourceInfoList == null) {
                    sourceInfoList = FilmDBUtil.getOriginInfoList(getContext(), filmInfo.getFilmId(), conditions);
                }
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        spinner.init(filmInfo.getSource(), sourceInfoList, new Spinner.OnSpinnerItemListener() {

                            @Override
                            public String getItemText(Object object) {
                                return ((FilmDBUtil.FilmInfo) object).getSource();
                            }

                            @Override
                            public Drawable getDrawable(Spinner.Location location, String item, int index) {
                                return VideoUtil.getOriginDrawable(item);
                            }

                            // Choosing a source replaces filmInfo, initSource and film_id with
                            // that entry's values, then reruns the layout choice for the new film.
                            @Override
                            public void onChecked(View view, int index) {
                                spinner.show(false);
                                cacheEvent.filmInfo = sourceInfoList.get(index);
                                cacheEvent.initSource = cacheEvent.filmInfo.getSource();
                                cacheEvent.film_id = cacheEvent.filmInfo.getFilmId();
                                onEventReceived(cacheEvent);
                            }
                        });
                    }
                });

    }

    /**
     * Fills the spinner with the keys of stageMap, then builds the episode tabs for initSource. If
     * cacheEvent.filmStage has an index, that index is passed along; otherwise null is passed.
     */
    private void init() {
        List<Object> sources = new ArrayList<>();

        Collections.addAll(sources, cacheEvent.stageMap.keySet().toArray());
        spinner.init(cacheEvent.initSource,
                sources,
                new Spinner.OnSpinnerItemListener() {
                    @Override
                    public void onChecked(View view, int index) {
                        Object origin = spinner.getItem(index);
                        // isPressed limits the rebuild to user taps, so the spinner's own
                        // programmatic checks do not rebuild the episodes.
                        if (view.isPressed() && origin != null) {

                            List<FilmStage> list = cacheEvent.stageMap.get(origin.toString());
                            if (list != null) {
                                episodeManager.initEpisodesView(3, list, null,
                                        tabLayout, viewPager, episodeOnCheckListener, R.layout.item_cache_episode_list,
                                        (cacheEvent.filmStage != null && cacheEvent.filmStage.getStage_index() != null)
                                                ? Integer.valueOf(cacheEvent.filmStage.getStage_index().intValue()) : null);
                                applyCustomTabLayout(tabLayout);
                                // Download marks are looked up by the film id of the first stage;
                                // this assumes every stage in a source's list shares one film.
                                checkDownloadStates(list.get(0).getFilmMain().getId());
                            }
                        }
                        spinner.show(false);
                    }

                    @Override
                    public String getItemText(Object object) {
                        return object instanceof String ? object.toString() : "";
                    }

                    @Override
                    public Drawable getDrawable(Spinner.Location location, String name, int index) {
                        return VideoUtil.getOriginDrawable(name);
                    }
                }, true);
        spinner.notifyDataSetChanged();
        // A null list, when initSource is not a key of stageMap, leaves the tabs empty and skips
        // the download-state check.
        List<FilmStage> list = cacheEvent.stageMap.get(cacheEvent.initSource);
        if (list != null) {
            episodeManager.initEpisodesView(3, list, null,
                    tabLayout, viewPager, episodeOnCheckListener, R.layout.item_cache_episode_list,
                    (cacheEvent.filmStage != null && cacheEvent.filmStage.getStage_index() != null) ?
                            Integer.valueOf(cacheEvent.filmStage.getStage_index().intValue()) : null);
            applyCustomTabLayout(tabLayout);
            checkDownloadStates(cacheEvent.stageMap.get(cacheEvent.initSource).get(0).getFilmMain().getId());
        }
    }

    /**
     * Swaps every tab's view for the custom tab layout, then requests a new layout pass so the new
     * views are measured. It must run after initEpisodesView has created the tabs.
     */
    public void applyCustomTabLayout(TabLayout tabLayout) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_custom);
            }
        }
        tabLayout.requestLayout();

    }

    /**
     * One listener serves two kinds of view: the film download button, and the episode buttons
     * that EpisodeListAdapter tags with StageButtonInfo. The isPressed checks make it react only
     * to user touches, not to setChecked calls from code.
     */
    CompoundButton.OnCheckedChangeListener episodeOnCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == filmDlBtn.getId()) {
                if (isChecked && buttonView.isPressed()) {
                    buttonView.setChecked(true);
                    filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                    filmDlBtn.setEnabled(false);
                    // Task mode is 0 when the film's source flag is 1 and 9 for any other flag;
                    // the URL comes straight from the film info.
                    download(cacheEvent.filmInfo.getSourceFlag() == 1 ? 0 : 9,
                            cacheEvent.filmInfo.getUrl(), cacheEvent.filmInfo);
                } else if (buttonView.isPressed()) {
                    ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                }
            } else if (buttonView.isPressed()) {
                Object object = buttonView.getTag();
                if (buttonView.isPressed() && object instanceof EpisodeListAdapter.StageButtonInfo
                        && isChecked) {
                    long cur = System.currentTimeMillis();
                    LogUtil.d("Click check button");
                    EpisodeListAdapter.StageButtonInfo stageButtonInfo = (EpisodeListAdapter.StageButtonInfo) object;
                    FilmStage stage = stageButtonInfo.getFilmStage();
                    // A stage already in episodeManager's selected set is not queued again.
                    // onEventCheckDownload fills that set from the download database.
                    if (!episodeManager.isSelectedStage(stage.getStage_index())) {
                        episodeManager.addSelectStage(stage.getStage_index());
                        // Builds a loose copy of the tapped episode button, sized to its parent.
                        // The copy is the view that flies into the download-history button in the
                        // animation.
                        View view = LayoutInflater.from(buttonView.getContext())
                                .inflate(R.layout.item_cache_episode_list, null);
                        RadioButton button = (RadioButton) view.findViewById(R.id.episode_item);
                        ViewGroup.LayoutParams params = button.getLayoutParams();
                        ViewGroup wrapper = (ViewGroup) buttonView.getParent();
                        params.width = wrapper.getWidth();
                        params.height = wrapper.getHeight();
                        view.setLayoutParams(params);
                        button.setText(buttonView.getText());
                        button.setChecked(buttonView.isChecked());
                        LogUtil.d("play download animation" + (System.currentTimeMillis() - cur));
                        AnimationUtils.playFlyAddAnimation(buttonView, container,
                                view, dl_btn, 500, true, 1f);
                        LogUtil.d("Add downloadTask" + (System.currentTimeMillis() - cur));
                        download(stage);
                        LogUtil.d("Added downloadTask" + (System.currentTimeMillis() - cur));
                    }
                } else {
                    ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                }
            }
        }
    };

    /**
     * Reads the download rows for one film on a plain thread and posts them as a
     * CheckDownloadEvent, which onEventCheckDownload handles on the main thread.
     */
    private void checkDownloadStates(final long filmAutoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadDBManager downloadDBManager = new DownloadDBManager(getContext());
                List<DownloadDBTask> downloadDBTasks = downloadDBManager.getDownloadList(filmAutoId);
                CheckDownloadEvent event = new CheckDownloadEvent();
                event.downloadDBTasks = downloadDBTasks;
                EventBus.getDefault().post(event);
            }
        }).start();
    }

    /**
     * Carries the download rows for one film from the background thread to the main-thread
     * subscriber.
     */
    public static class CheckDownloadEvent {
        List<DownloadDBTask> downloadDBTasks;
    }

    /**
     * Searches every source's stage list for a stage with this id and returns its stage index, or
     * null when no stage matches.
     */
    public Long getStageIndex(long id) {
        for (List<FilmStage> stages : cacheEvent.stageMap.values()) {
            for (FilmStage stage : stages) {
                if (stage.getId() == id) {
                    return stage.getStage_index();
                }
            }
        }
        return null;
    }

    //view refresh
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCheckDownload(CheckDownloadEvent event) {
        // Rebuilds the selected set from scratch, so episodes no longer in the download list lose
        // their mark.
        episodeManager.clearSelectedIndexCache();
        for (DownloadDBTask task : event.downloadDBTasks) {
            Long stageIndex = getStageIndex(task.mTaskBase.mFilm_stage_auto_id);
            // Rows whose stage is not found, or whose index is zero or below, are not marked.
            if (stageIndex != null && stageIndex > 0) {
                episodeManager.addSelectStage(stageIndex);
            }
        }
        episodeManager.notifyDataSetChange();
    }

    /**
     * Sticky, so the last count report is applied as soon as the fragment registers. A count above
     * zero shows the badge with that number; zero or less hides it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_DOWNLOAD_REPORT_COUNT:
                if ((int) event.mMsgData > 0) {
                    dl_btn.setBadgerVisibility(true);
                    dl_btn.setNumber((int) event.mMsgData);
                } else {
                    dl_btn.setBadgerVisibility(false);
                }
                break;
        }
    }

    /**
     * Builds a whole-film task from film info with status 1, using the film's real id as the auto
     * id, and posts it as a new-task request. The url argument becomes the download URL, and the
     * film's own URL becomes the initial URL.
     */
    public void download(int taskMode, String url, FilmDBUtil.FilmInfo stage) {
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = stage.getSource();
        task.mDownloadUrl = url;
        task.mInitUrl = stage.getUrl();
        task.mFilm_id = stage.getFilmId();
        task.mFilm_auto_id = stage.getRealFilmId();
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mImgPath = stage.getImageUrl();
        task.mName = stage.getName();
        task.mTaskMode = taskMode;
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_NEWTASK, task);
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a single-episode task. It takes the stage's URL, id, index and name, and the film
     * data from the stage's FilmMain. A source flag of 0 gives task mode 9; any other flag gives
     * mode 0.
     */
    public void download(FilmStage stage) {
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = stage.getFilmMain().getSource();
        task.mFilm_stage_index = stage.getStage_index();
        task.mDownloadUrl = stage.getUrl();
        task.mInitUrl = stage.getUrl();
        task.mFilm_id = stage.getFilmMain().getFilm_id();
        task.mFilm_stage_auto_id = stage.getId();
        task.mFilm_stage_name = stage.getName();
        task.mFilm_auto_id = stage.getFilmMain().getId();
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mImgPath = stage.getFilmMain().getImageurl();
        task.mName = stage.getFilmMain().getName();
        if (stage.getFilmMain().getSource_flag() == 0) {
            task.mTaskMode = 9;
        } else {
            task.mTaskMode = 0;
        }
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_NEWTASK, task);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing drops the header subscriptions; updateDlState and initOrigin subscribe outside
        // this container.
        disposables.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries everything the screen starts from. The fragment later rewrites filmInfo, stageMap,
     * film_id and initSource in place.
     */
    public static class CacheEvent {
        public String initSource;
        public String film_id;
        public Map<String, List<FilmStage>> stageMap;
        public Bitmap screenShot;
        public FilmDBUtil.FilmInfo filmInfo;
        public FilmStage filmStage;
    }

    public static void show(Context context, String initOrigin, Map<String, List<FilmStage>> stageMap,
                            boolean newTask, String filmId,
                            FilmDBUtil.FilmInfo filmInfo, Bitmap screenshot) {
        show(context, initOrigin, stageMap, newTask, filmId, filmInfo, screenshot, null);
    }

    /**
     * Both branches pass the screenshot to showInternal unchanged; the stage preselects that
     * episode index in the tabs.
     */
    public static void show(Context context, String initOrigin, Map<String, List<FilmStage>> stageMap,
                            boolean newTask, String filmId,
                            FilmDBUtil.FilmInfo filmInfo, Bitmap screenshot, FilmStage stage) {
        if (screenshot != null) {
            showInternal(context, initOrigin, stageMap, newTask, filmId, screenshot, filmInfo, stage);
        } else {
            showInternal(context, initOrigin, stageMap, newTask, filmId, null, filmInfo, stage);
        }
    }

    /**
     * Note the parameter order: screenshot comes before filmInfo, unlike show(). The packed event
     * is sent as a sticky event with the started activity, so this fragment receives it when it
     * registers.
     */
    private static void showInternal(Context context, String initOrigin,
                                     Map<String, List<FilmStage>> stageMap,
                                     boolean newTask, String filmId,
                                     Bitmap screenshot, FilmDBUtil.FilmInfo filmInfo,
                                     FilmStage stage) {
        CacheEvent cacheEvent = new CacheEvent();
        cacheEvent.initSource = initOrigin;
        cacheEvent.stageMap = stageMap;
        cacheEvent.film_id = filmId;
        cacheEvent.screenShot = screenshot;
        cacheEvent.filmInfo = filmInfo;
        cacheEvent.filmStage = stage;
        UtilBase.startActivityWithStickyEvent(context, cacheEvent,
                UtilBase.getVideoCacheActivityClass(), null, newTask);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == share.getId()) {
            share();
        } else if (v.getId() == back.getId()) {
            finish();
        } else if (v.getId() == dl_btn.getId()) {
            UtilBase.startActivity(getContext(),
                    UtilBase.getDownloadHistoryActivityClass());
        }
    }

    /**
     * Sharing is possible only after the background link building in onEventReceived has stored a
     * shareEvent.
     */
    public void share() {
        if (shareEvent == null) {
            ToastUtils.show(TextUtil.getString(R.string.is_initializing));
        } else {
            ShareUtil.shareMovie(getActivity(), getContext(),
                    shareEvent,
                    umShareListener);
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show(TextUtil.getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show(TextUtil.getString(R.string.share_failure) + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show(TextUtil.getString(R.string.cancel_share));
        }
    };

    /**
     * On return to the screen, download marks are refreshed for the source shown in the spinner
     * when the film has stages, or the single button state is refreshed when it has none. It
     * always posts a count request; the badge changes only when a count report reaches
     * onEventMainThread.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The spinner text is used as the stageMap key, so it must match a source name exactly for
        // the refresh to run.
        String sourceItem = spinner.getText().toString();
        if (cacheEvent != null && cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() > 0
                && cacheEvent.stageMap != null && cacheEvent.initSource != null
                && cacheEvent.stageMap.get(sourceItem) != null
                && cacheEvent.stageMap.get(sourceItem).size() > 0) {
            checkDownloadStates(cacheEvent.stageMap.get(sourceItem).get(0).getFilmMain().getId());
        } else if (cacheEvent != null && cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() == 0) {
            updateDlState(cacheEvent.filmInfo);
        }
        EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_COUNT, null));
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view means no events reach view code once the views are gone.
        super.onDestroyView();
        unregisterEventBus();
    }
}
