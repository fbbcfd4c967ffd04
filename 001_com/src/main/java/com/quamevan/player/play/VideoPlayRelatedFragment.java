/*
 * Shows the films related to one film as a list driven by a FilterListManager, with ad rows and an
 * empty-state view. The film id arrives in the arguments from show or newInstance. onViewCreated
 * reads it, builds the manager with a LoadListener that queries the database once, then registers
 * on the event bus. RelatedEvent actions steer it from then on: 0 toggles the empty view, 1
 * reports exposure of ads on screen, 2 and 3 add an ad and refresh the list, and 4 reloads for
 * another film. Clicking a film posts a sticky ReopenPlayEvent carrying that film.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.filter.RelatedEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.widget.NestedViewPager;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 相关的视频
 */

public class VideoPlayRelatedFragment extends BaseFragment {
    RecyclerView recyclerView;
    public static final String KEY = "film_id";
    private FilterListManager filterListManager;
    private View noneRelated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_relative, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handing the view to the pager here depends on setViewPaper having been called before the
        // view was created.
        if (viewPager != null) {
            viewPager.setFragmentForPosition(position, view);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noneRelated = view.findViewById(R.id.player_none_related);
        Bundle bundle = getArguments();
        // Nothing is loaded when the arguments lack a film id; an action 4 event can still start
        // loading later.
        if (bundle != null && bundle.getString(KEY) != null) {
            initRelatedVideos(bundle.getString(KEY));
        }

        registerEventBus();
    }

    private void initRelatedVideos(String film_id) {
        LogUtil.d("Initialized related videos");
        recyclerView.setNestedScrollingEnabled(false);
        // Any previous manager is reset before being replaced. Reloading for another film
        // therefore starts from a fresh manager and a fresh LoadListener whose one-shot flag is
        // clear again.
        if (filterListManager != null) {
            filterListManager.reset();
        }

        filterListManager = new FilterListManager();

        filterListManager.init(recyclerView, null,
                new LoadListener(film_id), "ad_related_open");
        // Ad rows are off at init; actions 2 and 3 turn this on later and insert the ad.
        filterListManager.setAddInitializedAd(false);
        filterListManager.initView(getContext(), false, 10, true, 1);
        filterListManager.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bound check drops clicks at positions the adapter no longer has. Only
                // FilmInfo rows react; clicks on any other row type do nothing.
                if (position < filterListManager.getAdapter().getItemCount()) {
                    Object t = filterListManager.getAdapter().getItem(position);

                    if (t instanceof FilmDBUtil.FilmInfo) {
                        // The real film id, not the film_id string used for loading, goes into the
                        // PlayVideoEvent. Posting it sticky lets a subscriber that registers later
                        // still receive it.
                        Long filmId = ((FilmDBUtil.FilmInfo) t).getRealFilmId();

                        EventBus.getDefault().postSticky(new VideoPlayBaseFragment.ReopenPlayEvent(
                                new PlayVideoEvent(
                                        false,
                                        null,
                                        filmId,
                                        null,
                                        null,
                                        null,
                                        true)));
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterEventBus();
        if (filterListManager != null) {
            filterListManager.cancel();
            filterListManager.reset();
        }
    }

    /**
     * 显示相关视频信息
     */
    public static VideoPlayRelatedFragment show(FragmentManager fragmentManager,
                                     ViewGroup container, String film_id) {
        if (fragmentManager == null) {
            return null;
        }

        VideoPlayRelatedFragment relatedFragment = new VideoPlayRelatedFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY, film_id);
        relatedFragment.setArguments(bundle);

        // Add when the container is empty, replace otherwise, so the container ends up holding
        // only the new related fragment.
        if (container.getChildCount() == 0) {
            fragmentManager.beginTransaction().add(container.getId(), relatedFragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(container.getId(), relatedFragment).commit();
        }

        return relatedFragment;
    }

    private NestedViewPager viewPager;
    private int position = -1;

    /**
     * The pager and the page this fragment is, so the pager can take the page's height.
     */
    public void setViewPaper(int position, NestedViewPager viewPager) {
        this.position = position;
        this.viewPager = viewPager;
    }

    public static VideoPlayRelatedFragment newInstance(String filmId) {
        VideoPlayRelatedFragment relatedFragment = new VideoPlayRelatedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, filmId);
        relatedFragment.setArguments(bundle);
        return relatedFragment;
    }

    /**
     * Lets callers stop loading and clear the list without destroying the fragment; it does
     * nothing before the list was first set up.
     */
    public void reset() {
        if (filterListManager != null) {
            filterListManager.cancel();
            filterListManager.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(RelatedEvent relatedEvent) {
        switch (relatedEvent.action) {
            case 0: {
                // Shows the empty hint when the event says there are no related films, and hides
                // it otherwise.
                if (relatedEvent.noRelatedFilms) {
                    noneRelated.setVisibility(View.VISIBLE);
                } else {
                    noneRelated.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // 广告曝光
                if (filterListManager == null || filterListManager.getAdapter() == null) {
                    return;
                }

                List<FilterListAdCtr> adCtrs = filterListManager.getAdapter().getAdCtrs();
                for (FilterListAdCtr ctr : adCtrs) {
                    // An ad counts as exposed only when its row view is laid out, its view type is
                    // 3, and its top edge in the window lies between the player's minimum height
                    // and the screen height. Example: with a minimum height of 300 px and a 1920
                    // px screen, a top at 250 sits under the player and is skipped, 800 is
                    // reported, and 2000 is off screen.
                    int position = filterListManager.getAdapter().positionOf(ctr);

                    View view = recyclerView.getLayoutManager().findViewByPosition(position);
                    if (view != null
                            && recyclerView.getAdapter().getItemViewType(position) == 3) {
                        int[] location = new int[2];
                        // 播放窗口最小高度
                        int minHeight = (int) DimensUtil.getDimen(R.dimen.video_play_player_min_height);

                        view.getLocationInWindow(location);
                        if (location[1] >= minHeight && location[1] <= DisplayUtil.getScreenHeight(view.getContext())) {
                            ctr.notifyAdExposure();
                        }
                    }
                }
                break;
            }
            case 2: {
                // 添加广告，初始化广告
                if (filterListManager != null && filterListManager.getAdapter() != null) {
                    filterListManager.setAddInitializedAd(true);
                    // Action 2 adds the ad with argument 0 and refreshes the list at once.
                    filterListManager.getAdapter().addAd(0);
                    filterListManager.getAdapter().notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                // 添加广告，重新加载广告
                if (filterListManager != null && filterListManager.getAdapter() != null) {
                    filterListManager.setAddInitializedAd(true);
                    filterListManager.getAdapter().addAd(1);
                    // Here the refresh is posted to the current thread's looper instead of run
                    // inline, so it happens after this handler returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            filterListManager.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
            // data carries the new film id as a string, and the whole list is rebuilt through
            // initRelatedVideos.
            case 4: {
                // 重新拉相关视频
                initRelatedVideos(relatedEvent.data);
                break;
            }
        }
    }

    class LoadListener implements FilterListManager.OnLoadListener {

        private String film_id;
        /**
         * Guards the single database query this listener makes.
         */
        private boolean loaded = false;

        LoadListener(String film_id) {
            this.film_id = film_id;
        }

        /**
         * Only the first call reads from the database, always from offset 0 with loadCount rows,
         * ignoring position; every later call returns null. Example: with loadCount 10, the first
         * call returns up to 10 films and the second returns null. The first call also posts a
         * RelatedEvent flagging whether the result was null or empty.
         */
        @Override
        public List<FilmDBUtil.FilmInfo> loadData(int position, int loadCount) {
            LogUtil.d("Read related films from DB");
            if (!loaded) {
                loaded = true;
                List<FilmDBUtil.FilmInfo> list = FilmDBUtil
                        .loadFilteredVideoInfo(getContext(),
                        film_id, 0, loadCount);

                if (list == null || list.size() == 0) {
                    // 没有相关视频时，显示空白提示
                    EventBus.getDefault().post(new RelatedEvent(true));
                } else {
                    EventBus.getDefault().post(new RelatedEvent(false));
                }

                return list;
            }
            return null;
        }

        /**
         * Load results need no handling here.
         */
        @Override
        public void onLoaded(boolean hasMore, List<FilmDBUtil.FilmInfo> filmInfos,
                             FilterListManager.UIUpdateEvent.LOADED_STATE state, int flag) {
        }
    }
}
