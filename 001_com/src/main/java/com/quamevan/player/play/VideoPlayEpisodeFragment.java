/*
 * Shows a film's episodes as tab-grouped pages of checkable buttons and switches playback between
 * them, both when the user taps an episode and when the player asks for the next one through
 * onNextStage. setPlayerRelatedGetter has to be called before the view is created, because
 * initEpisodes builds the EpisodeManager only when that getter already supplies the current
 * PlayVideoEvent. Both paths mark the new index in the EpisodeManager and may look the stage up
 * again in the film database on an IO thread. Both then end in changeStage, which reports the play
 * just finished, resets the player and posts a new PlayVideoEvent on EventBus. The highest episode
 * index drives the urge-update state posted at load and the request sent by urgeUpdate.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayEpisodeFragment extends BaseFragment implements SuperPlayer.OnNextStageListener {

    private CanWrapContentViewPaper viewPager;
    private EpisodeManager episodeManager;
    private PlayerRelatedGetter playerRelatedGetter;
    private TabLayout tabLayout;
    /**
     * Stages grouped under string keys by EpisodeUtils.getClassifyStage; filtered by
     * EpisodeUtils.filterStage before they become tab pages, and hasEpisode checks it for
     * emptiness.
     */
    private Map<String, List<FilmStage>> stageMap;
    /**
     * disposable holds the lookup started by a tapped episode and nextDisposable the one started
     * by onNextStage; each is disposed before it is replaced, so a new request of the same kind
     * drops the earlier one's result.
     */
    private Disposable disposable, nextDisposable;


    /**
     * Argument key under which the film id arrives; without arguments filmID stays null and is
     * passed to getClassifyStage as is.
     */
    public static final String KEY = "FILM_ID";
    String filmID;
    /**
     * Preferences file that maps a film id to the episode index it was last urged at;
     * reportUrgeUpdate writes it after a successful request.
     */
    public static final String SharedPFileName = "sharedpurgeupdate";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_episode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.video_episode_view_paper);
        tabLayout = view.findViewById(R.id.video_episode_range_tab);

        Bundle args = getArguments();
        if (args != null) {
            filmID = args.getString(KEY);
        }
        initEpisodes();
    }

    /**
     * Rebuilds the episode tabs, then posts the urge-update button state; the first block needs a
     * non-empty stage map and a current PlayVideoEvent, otherwise episodeManager stays as it was
     * (null on first load).
     */
    private void initEpisodes() {
        if (stageMap != null) {
            stageMap.clear();
        }
        stageMap = EpisodeUtils.getClassifyStage(filmID);
        if (stageMap != null && stageMap.size() != 0 &&
                playerRelatedGetter != null && playerRelatedGetter.getPlayVideoEvent() != null) {
            episodeManager = new EpisodeManager();
            // The current stage from the PlayVideoEvent is passed so the manager can preselect the
            // episode now playing.
            episodeManager.initEpisodesView(3, EpisodeUtils.filterStage(stageMap), playerRelatedGetter.getPlayVideoEvent().getFilmStage(),
                    tabLayout, viewPager, new MEpisodeCheckChangeListener());
            applyCustomTabLayout(tabLayout);
            viewPager.invalidate();
        }


        // A null max index (no manager or no max stage) falls to the else branch and shows the
        // "missing max" snackbar, but only when a content view exists.
        Long maxIndex = getMaxStageIndex();
        if (maxIndex != null && playerRelatedGetter != null && playerRelatedGetter.getPlayVideoEvent() != null) {
            // Already urged at this index: post state with the second flag true; otherwise the
            // third flag is true. The meaning of the leading 1 is set by VideoStateEvent.
            if (VideoBaseInfoReportUtil.shPContainsKey(SharedPFileName, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id())
                    && VideoBaseInfoReportUtil.shPContainsValueGreaterthanNow(SharedPFileName, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id(), maxIndex)) {
                EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, true, false));
            } else {
                EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, false, true));
            }
        } else {
            if (playerRelatedGetter != null && playerRelatedGetter.getContentView() != null) {
                SnackbarUtil.showLongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.failed_to_urge_due_miss_max), 3);
            }
        }
    }

    @Nullable
    private Long getMaxStageIndex() {
        if (episodeManager != null) {
            FilmStage filmStage = episodeManager.getMaxStage();
            if (filmStage != null) {
                return filmStage.getStage_index();
            }
        }
        return null;
    }

    @Override
    public boolean onNextStage(boolean byUser) {
        boolean res = false;
        if (episodeManager != null) {
            FilmStage filmStage = episodeManager.getNextStage();
            if (filmStage == null) {
                SnackbarUtil.showLongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.all_video_play_complete), 1);
            } else {
                final FilmStage nextStage = filmStage;
                if (playerRelatedGetter.getPlayVideoEvent() == null) {
                    return false;
                }
                // Selection and tab move happen before playback changes, so the index check in the
                // tap listener sees the auto-advanced index and drops a stale tapped lookup.
                changeStageSelected(filmStage, true);
                // Same source as the film now playing: the stage from the manager is used as is; a
                // different source means the stage is looked up for the current film id and source
                // first.
                if (nextStage.getFilmMain().getSource().equals(
                        playerRelatedGetter.getPlayVideoEvent().getFilmMain().getSource())) {
                    changeStage(nextStage);
                    res = true;
                } else {
                    if (nextDisposable != null) {
                        nextDisposable.dispose();
                    }
                    nextDisposable = Observable.create(new ObservableOnSubscribe<FilmStage>() {
                        @Override
                        public void subscribe(ObservableEmitter<FilmStage> e) throws Exception {
                            FilmStage fs = nextStage;
                            FilmStage currentStage = playerRelatedGetter.getPlayVideoEvent().getFilmStage();
                            FilmMain fm = playerRelatedGetter.getPlayVideoEvent().getFilmMain();
                            if (playerRelatedGetter.getPlayVideoEvent() != null && currentStage != null && fm != null) {
                                FilmStage filmstage = FilmDBUtil.getFilmStage(UtilBase.getAppContext(), fm.getFilm_id(),
                                        nextStage.getStage_index(), fm.getSource());
                                // Falls back to the manager's stage when the database has no
                                // matching row.
                                fs = filmstage == null ? nextStage : filmstage;
                            }
                            e.onNext(fs);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<FilmStage>() {
                                @Override
                                public void accept(FilmStage filmStage) throws Exception {
                                    changeStage(filmStage);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On a lookup error playback still moves on, using the
                                    // manager's stage.
                                    changeStage(nextStage);
                                }
                            });
                    SnackbarUtil.showLongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.auto_play_next_stage), 1);
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * auto is true only for onNextStage; a tapped episode is already on the visible tab, so the
     * tab is not moved for it.
     */
    public void changeStageSelected(FilmStage filmStage, boolean auto) {
        episodeManager.setSelectedIndex(filmStage.getStage_index().intValue());
        if (auto) {
            episodeManager.selectedIndexTab(filmStage.getStage_index());
        }
        episodeManager.uncheckLast();
    }

    /**
     * Report first, then reset: the cached position and duration are written into playDurationExt
     * before reportPlayCount so the report covers the stage being left. Nothing happens when no
     * PlayVideoEvent or duration record is available, as with the stub getter set in
     * onDestroyView.
     */
    private void changeStage(FilmStage filmStage) {
        PlayerOperator playerOperator = playerRelatedGetter.getPlayerOperator();
        PlayVideoEvent videoEvent = playerRelatedGetter.getPlayVideoEvent();
        VideoBaseInfoReportUtil.PlayDurationExt playDurationExt = playerRelatedGetter.getPlayDurationExt();

        if (videoEvent != null && playDurationExt != null) {
            if (playerOperator != null) {
                playDurationExt.setVideoCurrentPos(playerOperator.getCachedCurrentPos());
                playDurationExt.setVideoDuration(playerOperator.getCachedDuration());
            }
            VideoPlayInfoReportUtil.reportPlayCount(getContext(), videoEvent, playDurationExt);
            if (filmStage != null && playerOperator != null) {
                playerOperator.releaseVideoView(false);
                // For channel 3 the stage name is passed through convertDateFormat from yyyyMMdd
                // to the "MM-dd期" pattern before it is shown; other channels show the name
                // unchanged.
                if (filmStage.getFilmMain().getChannel_id() == 3) {
                    playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_change_to_play_other_stage,
                            TextUtil.convertDateFormat("yyyyMMdd", "MM-dd期", filmStage.getName(), filmStage.getName())));
                } else {
                    playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_change_to_play_other_stage, filmStage.getName()));
                }
                // The new event carries only the stage and live=false; whoever subscribes to
                // PlayVideoEvent starts the actual playback.
                PlayVideoEvent event = new PlayVideoEvent();
                event.setFilmStage(filmStage);
                event.setLive(false);
                EventBus.getDefault().post(event);
            }
        }

    }

    /**
     * Needs episodeManager and its max stage to exist; viewPager serves as the anchor view for the
     * result snackbar.
     */
    public void urgeUpdate() {
        FilmStage filmStage = episodeManager.getMaxStage();
        if (filmStage.getStage_index() != null) {

            VideoPlayInfoReportUtil.reportUrgeUpdate(getContext(), playerRelatedGetter.getPlayVideoEvent(), episodeManager.getMaxStage().getStage_index(), viewPager, SharedPFileName);
        }
    }

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Swaps in a getter that returns null for everything, so asynchronous results arriving
        // after the view is gone hit the null checks in changeStage instead of the old player
        // objects.
        playerRelatedGetter = new PlayerRelatedGetter() {
            @Override
            public PlayerOperator getPlayerOperator() {
                return null;
            }

            @Override
            public PlayVideoEvent getPlayVideoEvent() {
                return null;
            }

            @Override
            public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
                return null;
            }

            @Override
            public View getContentView() {
                return null;
            }
        };
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * The episodes listed, one per index; null before they are loaded.
     */
    public List<FilmStage> getFilmStages() {
        return episodeManager == null ? null : episodeManager.getFilmStages();
    }

    /**
     * The index of the episode playing; null before the episodes are loaded.
     */
    public Long getSelectIndex() {
        return episodeManager == null ? null : episodeManager.getSelectedIndex();
    }

    public boolean hasEpisode() {
        return stageMap != null && stageMap.size() > 0;
    }

    public void clear() {
        if (stageMap != null)
            stageMap.clear();
    }

    public Map<String, List<FilmStage>> getStageMap() {
        return stageMap;
    }

    /**
     * Every tab gets the tab_item_custom layout; called after the manager has filled tabLayout.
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
     * Clears the manager's cache; does nothing before episodes are loaded.
     */
    public void reset() {
        if (episodeManager != null)
            episodeManager.clearCache();
    }

    private class MEpisodeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        MEpisodeCheckChangeListener() {
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            LogUtil.d("Change stage to play");
            // isPressed limits this to user taps, so programmatic check changes such as
            // uncheckLast do not start a switch.
            if (buttonView.isPressed() && isChecked) {
                if (buttonView.getTag() instanceof EpisodeListAdapter.StageButtonInfo) {
                    // Playback is paused right away; the switch itself waits for the lookup below.
                    buttonView.setChecked(true);
                    if (playerRelatedGetter.getPlayerOperator() != null) {
                        playerRelatedGetter.getPlayerOperator().pause(true);
                    }
                    EpisodeListAdapter.StageButtonInfo stageButtonInfo = (EpisodeListAdapter.StageButtonInfo) buttonView.getTag();
                    final FilmStage filmStage = stageButtonInfo.getFilmStage();
                    changeStageSelected(filmStage, false);
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    disposable = Observable.create(new ObservableOnSubscribe<Pair<FilmStage, Long>>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<Pair<FilmStage, Long>> e) throws Exception {

                            // Runs on the IO thread: records the button's check state in the
                            // manager and snapshots the selected index at lookup time.
                            EpisodeListAdapter.StageButtonInfo stageButtonInfo = (EpisodeListAdapter.StageButtonInfo) buttonView.getTag();
                            final FilmStage filmStage = stageButtonInfo.getFilmStage();
                            episodeManager.addStageInfo(filmStage, buttonView.isChecked());
                            Long selectedIndex = episodeManager.getSelectedIndex();
                            PlayVideoEvent event = playerRelatedGetter.getPlayVideoEvent();
                            // With a current film, the stage is reloaded by its index for that
                            // film's id and source; otherwise, or with no row, the button's own
                            // stage is emitted.
                            if (event != null && event.getFilmStage() != null && event.getFilmMain() != null) {
                                FilmStage fs = FilmDBUtil.getFilmStage(UtilBase.getAppContext(), event.getFilmMain().getFilm_id(),
                                        filmStage.getStage_index(), event.getFilmMain().getSource());
                                if (fs != null) {
                                    e.onNext(new Pair<>(fs, selectedIndex));
                                } else {
                                    e.onNext(new Pair<>(filmStage, selectedIndex));
                                }
                            } else {
                                e.onNext(new Pair<>(filmStage, selectedIndex));
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Pair<FilmStage, Long>>() {
                                @Override
                                public void accept(Pair<FilmStage, Long> filmStageStringPair) throws Exception {
                                    // The switch happens only if the selection has not moved on
                                    // meanwhile. Example: tap episode 5 (snapshot 5), then
                                    // auto-advance selects 6 before the lookup returns; 5 differs
                                    // from 6, so the result is dropped.
                                    if (filmStageStringPair.getFirst() != null
                                            && filmStageStringPair.getSecond() != null
                                            && filmStageStringPair.getSecond().equals(episodeManager.getSelectedIndex())) {
                                        changeStage(filmStageStringPair.getFirst());
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed lookup only logs, so the player stays paused on the
                                    // old stage.
                                    LogUtil.d("Change stage lookup failed: " + throwable);
                                }
                            });
                }

            }
        }
    }
}
