/*
 * Loads films page by page into a RecyclerView through a caller-supplied OnLoadListener and keeps
 * the list in step with pull-to-refresh and scrolling. initView wires the adapter, decoration and
 * scroll listener and then calls refresh; refresh and onRefresh reload from index 0, and scrolling
 * to the end requests the next page from the current offset. Each load runs loadData on an RxJava
 * io thread and hands a UIUpdateEvent to notifyDataSetChanged on the main thread. A generation id
 * (_judgeId), renewed by each initView, is stamped on every load so that results from an older
 * setup are dropped.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.TaskManager;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.paly.PlayVideoEvent;
import com.bumptech.glide.Glide;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FilterListManager implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FilterListManager";

    /**
     * Divider colour, resolved once on the first initView; zero means not yet read.
     */
    private int color_2 = 0;

    /**
     * True while a load-more page request is running; init loads clear it instead of using it.
     */
    private boolean isLoading;

    // The amount of data in one time.
    private int _limit = 20;

    /**
     * Shared across all instances, so every generation id handed out is unique within the process.
     */
    private static AtomicInteger autoId = new AtomicInteger(0);
    /**
     * Generation id of the current setup; loads started under an older id are ignored when they
     * return.
     */
    private int _judgeId = -1;

    /**
     * Queue of task ids that cancel drains; only positive ids are passed to the task manager.
     */
    private LinkedBlockingDeque<Integer> taskIdList;


    public FilteredFilmListAdapter getAdapter() {
        return adapter;
    }

    private FilteredFilmListAdapter adapter;
    /**
     * Backing list for the adapter; an init load clears it and may put the recommend entry first.
     */
    private List<Object> data = Collections.synchronizedList(new ArrayList<>());


    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OnLoadListener onLoadListener;

    /**
     * Optional header entry that an init load places at position 0, ahead of the loaded films.
     */
    private FilmDBUtil.CategoryRecommend recommend;

    /**
     * Adds a special divider for position 0 only when the decoration already exists; the entry
     * itself appears in the list only after the next init load.
     */
    public void setRecommend(FilmDBUtil.CategoryRecommend recommend) {
        this.recommend = recommend;
        if (itemDecoration != null) {
            int d = (int) DimensUtil.getDimen(R.dimen.channel_paper_divider);
            itemDecoration.addSpecialItem(
                    new XItemDecoration.SpecialItem(0, d, 0,
                            d, -1, ColorUtil.getColor(R.color.channel_paper_divider),
                            -1, -1), 0);
        }
    }

    /**
     * Stores the views and loader; nothing is attached to the RecyclerView until initView runs.
     */
    public void init(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, OnLoadListener onLoadListener) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.onLoadListener = onLoadListener;
    }

    /**
     * adType names the ad slot of the ads put into the list.
     */
    public void init(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, OnLoadListener onLoadListener, String adType) {
        init(recyclerView, swipeRefreshLayout, onLoadListener);
        this.adType = adType;
    }

    private String adType;
    private boolean addInitializedAd = true;

    /**
     * Whether the adapter puts ads into the items it is given; kept for an adapter not made yet.
     */
    public void setAddInitializedAd(boolean addInitializedAd) {
        this.addInitializedAd = addInitializedAd;
        if (adapter != null) {
            adapter.setAddInitializedAd(addInitializedAd);
        }
    }

    /**
     * Each shorter overload fills in defaults: no item controller, no shared task manager,
     * vertical orientation, span count 1 and no recommend.
     */
    public void initView(Context context, boolean isShowLoadMore, int limit) {
        initView(context, isShowLoadMore, limit, null, false, OrientationHelper.VERTICAL, 1);
    }

    public void initView(Context context, boolean isShowLoadMore, int limit, FilmDBUtil.CategoryRecommend recommend) {
        initView(context, isShowLoadMore, limit, null, false, OrientationHelper.VERTICAL, 1, recommend);
    }

    public void initView(Context context, boolean isShowLoadMore, int limit, boolean useSingleTaskManager, int orientation) {
        initView(context, isShowLoadMore, limit, null, useSingleTaskManager, orientation, 1);
    }

    public void initView(Context context, boolean isShowLoadMore, int limit, FilterItemController filterItemController) {
        initView(context, isShowLoadMore, limit, filterItemController, false, OrientationHelper.VERTICAL, 1);
    }

    public void initView(Context context, boolean isShowLoadMore, int limit, FilterItemController filterItemController,
                         boolean useSingleTaskManager, int orientation, int spanCount) {
        initView(context, isShowLoadMore, limit, filterItemController, useSingleTaskManager, orientation, spanCount, null);
    }

    /**
     * Can be called again on the same instance: it takes a new generation id, reuses an existing
     * adapter, and replaces the previous decoration and scroll listener before starting a fresh
     * load.
     */
    public void initView(Context context, boolean isShowLoadMore, int limit, final FilterItemController filterItemController,
                         boolean useSingleTaskManager, int orientation, int spanCount, FilmDBUtil.CategoryRecommend recommend) {
        _limit = limit;
        // Changing the id here makes any load still running from an earlier setup drop its result.
        _judgeId = getNextJudgeId();
        taskIdList = new LinkedBlockingDeque<>();
        // A shared named TaskManager is used when asked for; otherwise this manager gets its own.
        if (useSingleTaskManager) {
            taskManager = TaskManager.getInstance("TM_FILTER_LIST_MANAGER", 1);
        } else {
            taskManager = new TaskManager();
        }

        this.recommend = recommend;
        if (data.size() > 0) {
            data.clear();
        }
        // adType and addInitializedAd only affect an adapter when it is first built here; a later
        // initView keeps the existing adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FilteredFilmListAdapter(context, data, filterItemController, adType);
            adapter.setAddInitializedAd(addInitializedAd);
        }
        // Without load-more, the footer is hidden and marked as having no more data from the
        // start.
        if (!isShowLoadMore) {
            adapter.noMoreData();
            adapter.setShowLoadMore(false);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        final MLinearLayoutManager linearLayoutManager = new MLinearLayoutManager(context);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(orientation);

        if (color_2 == 0) {
            color_2 = ContextCompat.getColor(context, R.color.divider_line_color);
        }

        // The old decoration is removed first so that repeated initView calls do not stack
        // dividers.
        if (itemDecoration != null) {
            this.recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new XItemDecoration(orientation, 1, 0, 0, color_2, 0);
        // Position 0 gets a wider special divider when a recommend header is shown.
        if (recommend != null) {
            int d = (int) DimensUtil.getDimen(R.dimen.channel_paper_divider);
            itemDecoration.addSpecialItem(
                    new XItemDecoration.SpecialItem(0, d, 0,
                            d, -1, ColorUtil.getColor(R.color.channel_paper_divider),
                            -1, -1), 0);
        }
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setAdapter(adapter);
        // The old listener is removed for the same reason, so one scroll never triggers two page
        // requests.
        if (scrollListener != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            private WeakReference<Context> contextWeakReference = new WeakReference<>(context);

            public boolean sIsScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Ignores scroll events once the hosting Activity is gone: isDestroyed needs API
                // 17, so older versions fall back to isFinishing.
                if (contextWeakReference.get() != null && contextWeakReference.get() instanceof Activity &&
                        ((Build.VERSION.SDK_INT >= 17 && ((Activity) contextWeakReference.get()).isDestroyed())
                                || (Build.VERSION.SDK_INT < 17 && ((Activity) contextWeakReference.get()).isFinishing()))
                        ) {
                    return;
                }
                // Glide image requests pause while a fling settles and resume once the user drags
                // again or the list stops, but only if they were paused.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    sIsScrolling = true;
                    if (contextWeakReference.get() != null) {
                        Glide.with(contextWeakReference.get()).pauseRequests();
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sIsScrolling && contextWeakReference.get() != null) {
                        Glide.with(contextWeakReference.get()).resumeRequests();
                    }
                    sIsScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only when the last visible row is the last adapter item and the
                // adapter holds more than one page, e.g. with limit 20 it needs at least 21 items.
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if ((lastVisibleItem + 1) == adapter.getItemCount() && _limit < adapter.getItemCount()) {
                    if (swipeRefreshLayout != null) {
                        boolean isRefreshing = swipeRefreshLayout.isRefreshing();
                        // While a pull-to-refresh is running, no next page is requested, because
                        // the refresh reloads from index 0.
                        if (isRefreshing) {
                            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
                            return;
                        }
                    }
                    // isLoading is cleared on the main thread once a non-init page is delivered, so
                    // only one page request runs at a time.
                    if (!isLoading) {
                        isLoading = true;
                        getData(current, limit, false);
                    }
                }
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A caller-set click listener replaces the default playback behaviour entirely.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                } else {
                    // The default path handles only films and the recommend header; other item
                    // types do nothing on click.
                    if (position < getAdapter().getItemCount()) {
                        Object object = adapter.getItem(position);
                        if (object instanceof FilmDBUtil.FilmInfo) {
                            Long filmID = ((FilmDBUtil.FilmInfo) object).getRealFilmId();
                            // The event is posted sticky before the play Activity starts, so the
                            // Activity receives it once it registers with EventBus.
                            EventBus.getDefault().postSticky(new PlayVideoEvent(false,
                                    null, filmID, null, null, null));
                            Intent demandIntent = new Intent(context, UtilBase.getPlayActivityClass());
                            context.startActivity(demandIntent);
                        } else if (object instanceof FilmDBUtil.CategoryRecommend) {
                            Long filmID = ((FilmDBUtil.CategoryRecommend) object).recommend.getReal_film_id();
                            EventBus.getDefault().postSticky(new PlayVideoEvent(false,
                                    null, filmID, null, null, null));
                            Intent demandIntent = new Intent(context, UtilBase.getPlayActivityClass());
                            context.startActivity(demandIntent);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The first page always loads as soon as the view is set up.
        refresh();
    }

    private XItemDecoration itemDecoration;

    private RecyclerView.OnScrollListener scrollListener;

    private OnLoadListenerGetter onLoadListenerGetter;

    private TaskManager taskManager;

    public TaskManager getTaskManager() {
        return taskManager;
    }


    // The data start index.
    private int current = 0;

    /**
     * Shows the spinner first so that a programmatic reload looks the same as a user pull.
     */
    public void refresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    /**
     * The one in-flight load; starting a new load disposes it, so a refresh cancels a pending page
     * and the reverse.
     */
    private Disposable disposable;

    /**
     * Works in two stages: subscribe runs on an io thread and calls the loader, then the event is
     * delivered on the main thread.
     */
    private void getData(final int start, final int length, final boolean isInit) {
        if (isInit) {
            isLoading = false;
        }
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.create(new ObservableOnSubscribe<UIUpdateEventImpl>() {
            private int mJudgeId = -1;

            @Override
            public void subscribe(ObservableEmitter<UIUpdateEventImpl> e) throws Exception {
                // Records the generation id at start; if initView runs while this load is in
                // progress, the two checks below skip the result.
                mJudgeId = _judgeId;
                // The loader can be supplied lazily through the getter; it is fetched once and
                // then cached in onLoadListener.
                if (onLoadListener == null && onLoadListenerGetter != null) {
                    onLoadListener = onLoadListenerGetter.getLoader();
                }
                // With no loader the load fails here, and the error consumer below only clears the
                // loading flag and the spinner.
                if (onLoadListener == null) {
                    throw new NullPointerException("onLoadListener should not be null. Please implement it, and set to " +
                            "\"FilteredFilmListFragment\" through method \"setOnLoadListener\"");
                }
                // The offset is reset on the worker thread, so the count below starts again from
                // zero for an init load.
                if (isInit) {
                    current = 0;
                }
                if (_judgeId != mJudgeId) {
                    return;
                }
                List<FilmDBUtil.FilmInfo> list = onLoadListener.loadData(start, length);
                UIUpdateEvent.LOADED_STATE loadedMoreData;
                // The state is worked out from the page size: with length 20, 20 items gives FULL,
                // 7 gives PARTIAL, and none or null gives NONE; only FULL keeps paging on.
                if (list != null && list.size() > 0) {
                    // current moves forward by what actually arrived, e.g. 20 then 7 gives 27, and
                    // that becomes the start of the next page request.
                    current += list.size();
                    if (list.size() >= length) {
                        loadedMoreData = UIUpdateEvent.LOADED_STATE.FULL;
                    } else {
                        loadedMoreData = UIUpdateEvent.LOADED_STATE.PARTIAL;
                    }
                } else {
                    loadedMoreData = UIUpdateEvent.LOADED_STATE.NONE;
                }
                // A null result becomes an empty list, so onLoaded and the UI step always get a
                // list.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // onLoaded runs on the io thread before the UI update, so listeners must not touch
                // views directly.
                if (_judgeId == mJudgeId) {
                    onLoadListener.onLoaded(isInit, list, loadedMoreData, mJudgeId);
                    UIUpdateEventImpl updateEvent = new UIUpdateEventImpl(isInit, list, loadedMoreData, mJudgeId);
                    e.onNext(updateEvent);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UIUpdateEventImpl>() {
            @Override
            public void accept(UIUpdateEventImpl uiUpdateEvent) throws Exception {
                // Only a load-more clears isLoading, which lets the scroll listener ask for the
                // next page.
                if (!isInit) {
                    isLoading = false;
                }
                notifyDataSetChanged(uiUpdateEvent);
            }
        }, new Consumer<Throwable>() {
            // Errors, including a missing loader, end the spinner but leave the shown items as
            // they are.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (!isInit) {
                    isLoading = false;
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Private subclass, so only this manager creates events through getData.
     */
    private class UIUpdateEventImpl extends UIUpdateEvent {

        private UIUpdateEventImpl(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedStated, int id) {
            super(isInit, list, loadedStated, id);
        }
    }

    /**
     * Carries one load result: whether it replaces the list, the items, whether more may follow,
     * and the generation id it was loaded under.
     */
    public abstract static class UIUpdateEvent {
        public UIUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedStated, int id) {
            this.isInit = isInit;
            this.loadedStated = loadedStated;
            this.id = id;
            this.list = list;
        }

        public boolean isInit = true;
        public List list;
        public LOADED_STATE loadedStated;
        public int id;

        /**
         * FULL means a whole page arrived and more may follow; PARTIAL and NONE both end paging.
         */
        public enum LOADED_STATE {
            FULL, PARTIAL, NONE
        }
    }


    /**
     * Always the first page: start 0, one page of _limit items, replacing the current items.
     */
    private void initData() {
        getData(0, _limit, true);
    }

    /**
     * Public, so a caller can push its own event; an event whose id is not the current generation
     * is ignored.
     */
    public void notifyDataSetChanged(FilterListManager.UIUpdateEvent uiUpdateEvent) {
        if (_judgeId == uiUpdateEvent.id) {
            // An init event clears the adapter, then adds the recommend entry to data directly so
            // that it stays ahead of the new films.
            if (uiUpdateEvent.isInit) {
                adapter.clear();
                if (recommend != null) {
                    data.add(recommend);
                }
            }
            if (uiUpdateEvent.list != null) {
                adapter.addAll(uiUpdateEvent.list);
            }
            adapter.notifyDataSetChanged();
            // Footer state follows the load: FULL shows loading, and anything shorter marks the
            // end of data.
            if (uiUpdateEvent.loadedStated == UIUpdateEvent.LOADED_STATE.NONE || uiUpdateEvent.loadedStated == UIUpdateEvent.LOADED_STATE.PARTIAL) {
                adapter.noMoreData();
            } else {
                adapter.loading();
            }
            if (swipeRefreshLayout != null) {
                // The spinner is stopped in a posted runnable, after the current main-thread work
                // has finished.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Disposes the running load, then empties the task-id queue and cancels each positive id on
     * the task manager.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
        if (taskIdList != null) {
            Integer taskId = taskIdList.poll();
            while (taskId != null) {
                if (taskId > 0) {
                    taskManager.cancel(taskId);
                }
                taskId = taskIdList.poll();
            }
        }
    }

    /**
     * Lets the loader be supplied on first load, through getData, rather than at construction.
     */
    public interface OnLoadListenerGetter {
        OnLoadListener getLoader();
    }

    /**
     * loadData is called on an io thread with a start offset and a page size, e.g. (20, 20) for
     * the second page of 20.
     */
    public interface OnLoadListener {
        List<FilmDBUtil.FilmInfo> loadData(int start, int length);

        void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> list, UIUpdateEvent.LOADED_STATE hasMoreData, int id);
    }


    /**
     * After a 100 ms delay, an empty list is reloaded from the start; otherwise the spinner is
     * cleared and the list is redrawn.
     */
    public void onPauseResume() {
        if (data.size() == 0 && swipeRefreshLayout != null) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The size is checked again when the runnable runs, since a load may have
                    // filled the list during the delay.
                    if (data.size() == 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        initData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, 100);
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 100);
        }


    }

    /**
     * A non-positive id gets a fresh id from the counter, which is not stored in _judgeId.
     */
    public int getJudgeId() {
        return _judgeId > 0 ? _judgeId : getNextJudgeId();
    }

    private static int getNextJudgeId() {
        return autoId.incrementAndGet();
    }

    /**
     * Each constructor takes its own generation id; views are normally supplied later through
     * init.
     */
    public FilterListManager() {
        _judgeId = getNextJudgeId();
        init(null, null, null);
    }

    public FilterListManager(RecyclerView recyclerView, OnLoadListener onLoadListener) {
        _judgeId = getNextJudgeId();
        init(recyclerView, null, onLoadListener);
    }

    private FilteredFilmListAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(FilteredFilmListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Clears the items and the RecyclerView's child views without starting a new load; does
     * nothing until both the adapter and the RecyclerView exist.
     */
    public void reset() {
        if (adapter != null && recyclerView != null) {
            data.clear();
            adapter.notifyDataSetChanged();
            recyclerView.removeAllViews();
        }
    }

    /**
     * Used only when no loader is set directly; a loader set through setOnLoadListener takes
     * precedence.
     */
    public void setOnLoadListenerGetter(OnLoadListenerGetter onLoadListenerGetter) {
        this.onLoadListenerGetter = onLoadListenerGetter;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }
}
