/*
 * Shows a film filter panel for one channel and, once the user applies a selection, a paged result
 * list with a match count. Four grids (category, region, year, score) are filled on a worker
 * thread from the film database and from fixed values. Their backing lists are swapped on the main
 * thread, and an EventBus event then refreshes the adapters. Item clicks only store the chosen
 * values; a click on the activity's top-right view posts OnFilterEvent, whose main-thread handler
 * runs doFilter to start a count query on its own thread and a list load through
 * FilterListManager. Loads report back as ListUpdateEvent objects.
 */
package com.quamevan.player.filter;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.search.adapter.SearchByWordsRecyclerViewAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on the default EventBus from onCreate until onDestroy; both of its subscriber methods
 * run on the main thread.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener {
    private Long channel_id;
    /**
     * Current selection; a null id or value leaves that dimension out of the query. The name
     * fields only feed the count title and keep their old text when the matching id is cleared.
     */
    private Long category_id;
    private String category_name;
    private String region_id;
    private String region_name;
    /**
     * Either an entry taken from list_years, or the last entry's text followed by a comma and the
     * oldest listed year.
     */
    private String issue_time;
    private Float score;
    private static int count_result;
    TextView tv_filter_count, tv_top_right, tv_reset_filter, tv_nodata;
    RecyclerView filter_recyclerView;
    SwipeRefreshLayout filter_swipeRefreshLayout;
    LinearLayout ll_filter_top, ll_count_reset;
    private FilterListManager filterListManager;
    /**
     * The four lists are handed to the adapters by reference in initView, so they are refilled in
     * place rather than reassigned; a new list object would never reach its adapter.
     */
    private List<Object> list_types = Collections.synchronizedList(new ArrayList<Object>());
    private List<Object> list_regions = new ArrayList<>();
    private List<String> list_years = new ArrayList<>();
    private List<Object> list_score = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Only meaningful inside one notifyOnMainThread call: it is set when a load reports data and
     * reset to false at the end of that same call.
     */
    private boolean hasMatchedData = false;
    private boolean isFilter = false;

    /**
     * Puts the channel id into the arguments bundle, which onCreate reads back; arguments survive
     * fragment recreation, while constructor parameters would not.
     */
    public static FilterFragment getFilterFragment(Long channel_id) {
        FilterFragment mFilterFragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("channel_id", channel_id);
        mFilterFragment.setArguments(bundle);
        return mFilterFragment;
    }

    /**
     * Each instance creates and keeps its own manager.
     */
    public FilterFragment() {
        filterListManager = new FilterListManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so this check stops a repeated
        // onCreate on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            channel_id = bundle.getLong("channel_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_query_layout, container, false);
        tv_reset_filter = (TextView) view.findViewById(R.id.tv_reset_filter);
        filter_recyclerView = (RecyclerView) view.findViewById(R.id.filter_recyclerView);
        tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);

        filter_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.filter_swipeRefreshLayout);
        ll_filter_top = (LinearLayout) view.findViewById(R.id.ll_filter_top);
        ll_count_reset = (LinearLayout) view.findViewById(R.id.ll_count_reset);
        tv_filter_count = (TextView) view.findViewById(R.id.tv_filter_count);
        tv_reset_filter.setOnClickListener(this);

        // The top-right button belongs to the host activity's layout, not to this fragment's view.
        // It is therefore looked up through the activity and may be absent.
        if (getActivity() != null) {
            tv_top_right = (TextView) getActivity().findViewById(R.id.tv_top_right);
            if (tv_top_right != null) {
                tv_top_right.setOnClickListener(this);
            }
        }

        // initData only posts to the main-thread handler, so loading starts after this method
        // returns. By then initView has built the adapters that the later refresh event touches.
        initData(channel_id);
        initView(view);
        return view;
    }

    public void initData(final Long channel_id) {
        handler.post(new Runnable() {//异步加载数据
            @Override
            public void run() {
                getData(channel_id);
            }
        });
    }

    /**
     * Each init method posts its list copy to the handler, and the refresh event is posted after
     * them on the same looper, which runs messages in posting order. The adapters are therefore
     * notified only after every list has been replaced.
     */
    public void getData(final Long channel_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTypeData();
                initRegionData();
                initYearData();
                initScoreData();
                // The lists are built on this worker thread and copied into the adapters' lists on
                // the main thread. The event is posted from the main thread after those copies.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This flag routes the event to the adapter-refresh branch of
                        // notifyOnMainThread.
                        isFilter = true;
                        EventBus.getDefault().post(new ListUpdateEvent(false, null, null, isFilter, false, filterListManager.getJudgeId()));
                    }
                });
            }
        }).start();
    }

    /**
     * Puts the 'all' text first, then at most 19 categories of the channel, so the grid holds at
     * most 20 entries (five rows of four). Example: 25 categories from the database give 20
     * entries; 3 give 4.
     */
    private void initTypeData() {//初始化 影片分类
        final List<Object> types = new ArrayList<>();
        List<Category> listResult = DBFilmManager.getCategory(getContext(), channel_id, true);
        int limit_category = Math.min(listResult.size(), 19);
        types.add(TextUtil.getString(R.string.all));
        for (int i = 0; i < limit_category; i++) {
            Object obj = listResult.get(i);
            if (obj instanceof Category) {
                Category cateG = (Category) obj;
                types.add(cateG);
            }
        }
        replaceOnMainThread(list_types, types);
    }

    /**
     * Same pattern as the category list, capped at 7 regions, so at most 8 entries. The cap drops
     * to the list size when fewer regions exist, which keeps get(i) in range.
     */
    private void initRegionData() {//初始化 地区
        final List<Object> regions = new ArrayList<>();
        List<Region> listResult_region = DBFilmManager.getRegion(getContext());
        int limit_region = 7;
        regions.add(TextUtil.getString(R.string.all));
        if (listResult_region.size() < 7) {
            limit_region = listResult_region.size();
        }
        for (int i = 0; i < limit_region; i++) {
            Object obj = listResult_region.get(i);
            if (obj instanceof Region) {
                Region reG = (Region) obj;
                regions.add(reG);
            }
        }
        replaceOnMainThread(list_regions, regions);
    }

    /**
     * With current year Y the list becomes: the 'all' text, Y, Y-1, Y-2, Y-3, Y-4, Y-5, then the
     * 'earlier' text, eight entries in all. The year click handler depends on Y-5 sitting second
     * to last.
     */
    private void initYearData() {//初始化 年份
        final List<String> years = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int j = 0;
        years.add(TextUtil.getString(R.string.all));
        for (int i = 0; i < 6; i++) {
            years.add(String.valueOf(year - j++));
        }
        years.add(TextUtil.getString(R.string.earlier));
        replaceOnMainThread(list_years, years);
    }

    /**
     * Scores are boxed Float values so the score click handler can tell them from the leading
     * String by type; 9, 8 and 7 are the only thresholds offered.
     */
    private void initScoreData() {//初始化 评分信息
        final List<Object> scores = new ArrayList<>();
        scores.add(TextUtil.getString(R.string.all));
        scores.add(9f);
        scores.add(8f);
        scores.add(7f);
        replaceOnMainThread(list_score, scores);
    }

    /**
     * Clears and refills the target on the main thread, where the adapters read it. The items list
     * is a fresh local list from the caller and is not touched again after being posted.
     */
    private <T> void replaceOnMainThread(final List<T> target, final List<T> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.clear();
                target.addAll(items);
            }
        });
    }

    /**
     * Each section is an included layout that uses the same inner ids. The RecyclerView and title
     * are therefore looked up inside the container found by layId rather than in the whole view.
     */
    private RecyclerView getRecyView(View view, Integer layId, Integer titleId) {
        View view1 = view.findViewById(layId);
        RecyclerView mRecyclerView = (RecyclerView) view1.findViewById(R.id.recyView_include);
        TextView tv1 = (TextView) view1.findViewById(R.id.tv_type);
        tv1.setText(TextUtil.getString(titleId));
        return mRecyclerView;
    }

    /**
     * Four columns per row, with the same padding dimension applied to every side of each item.
     */
    private void initRecyList(RecyclerView mRecyclerView, SearchByWordsRecyclerViewAdapter mSearchByWordsRecyclerViewAdapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        int spase = (int) getContext().getResources().getDimension(R.dimen.padding_item_channel);
        SpaceItemDecoration mSpaceItemDecoration = new SpaceItemDecoration(spase, spase, spase, spase);
        mRecyclerView.addItemDecoration(mSpaceItemDecoration);
        mRecyclerView.setAdapter(mSearchByWordsRecyclerViewAdapter);
    }

    private RecyclerView recyViewTypesList;
    private RecyclerView recyViewRegionsList;
    private RecyclerView recyViewYearsList;
    private RecyclerView recyViewScoreList;
    private SearchByWordsRecyclerViewAdapter recyViewTypesListAdapter;
    private SearchByWordsRecyclerViewAdapter recyViewRegionsListAdapter;
    private SearchByWordsRecyclerViewAdapter recyViewYearsListAdapter;
    private SearchByWordsRecyclerViewAdapter recyViewScoreListAdapter;

    /**
     * Creates one adapter per section over the shared lists, which may still be empty here and are
     * filled later by the loading thread. Selection clicks only store values; nothing is queried
     * until doFilter.
     */
    public void initView(View view) {
        recyViewTypesList = getRecyView(view, R.id.recyclerview_all_types, R.string.category);
        recyViewRegionsList = getRecyView(view, R.id.recyclerview_all_regions, R.string.region);
        recyViewYearsList = getRecyView(view, R.id.recyclerview_all_years, R.string.year);
        recyViewScoreList = getRecyView(view, R.id.recyclerview_all_score, R.string.score);
        recyViewTypesListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_types);
        recyViewRegionsListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_regions);
        recyViewYearsListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_years);
        recyViewScoreListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_score);
        initRecyList(recyViewTypesList, recyViewTypesListAdapter);
        initRecyList(recyViewRegionsList, recyViewRegionsListAdapter);
        initRecyList(recyViewYearsList, recyViewYearsListAdapter);
        initRecyList(recyViewScoreList, recyViewScoreListAdapter);

        recyViewTypesListAdapter.setOnItemClickListener(new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(View view, int postion) {
                recyViewTypesListAdapter.setSelectItem((int) view.getTag());
                recyViewTypesListAdapter.notifyDataSetChanged();
                // The entry's type decides the value: a Category sets both id and name, while the
                // leading String clears the id but leaves category_name unchanged.
                if (list_types.get(postion) instanceof Category) {
                    category_id = ((Category) list_types.get(postion)).getId();
                    category_name = ((Category) list_types.get(postion)).getName();
                } else if (list_types.get(postion) instanceof String) {
                    category_id = null;
                }
            }

            public void onItemLongClick(View view, int postion) {
            }
        });

        recyViewRegionsListAdapter.setOnItemClickListener(new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(View view, int postion) {
                recyViewRegionsListAdapter.setSelectItem((int) view.getTag());
                recyViewRegionsListAdapter.notifyDataSetChanged();
                // Same rule as categories: the leading String clears region_id, and a Region sets
                // id and name.
                if (list_regions.get(postion) instanceof String) {
                    region_id = null;
                } else if (list_regions.get(postion) instanceof Region) {
                    region_id = ((Region) list_regions.get(postion)).getId();
                    region_name = ((Region) list_regions.get(postion)).getName();
                }
            }

            public void onItemLongClick(View view, int postion) {
            }
        });
        recyViewYearsListAdapter.setOnItemClickListener(new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(View view, int postion) {
                recyViewYearsListAdapter.setSelectItem((int) view.getTag());
                recyViewYearsListAdapter.notifyDataSetChanged();
                // Example with current year Y: tapping Y-2 stores that year as text. Tapping the
                // last entry stores its text plus ',' plus Y-5, read from list_years.size() - 2.
                // Picking the first entry stores its text, which isEmptyIssueTime and initTvCount
                // treat as no year.
                issue_time = list_years.get(postion);
                if (issue_time.equals("更早")) {
                    issue_time += "," + list_years.get(list_years.size() - 2);
                }
            }

            public void onItemLongClick(View view, int postion) {
            }
        });
        recyViewScoreListAdapter.setOnItemClickListener(new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(View view, int postion) {
                recyViewScoreListAdapter.setSelectItem((int) view.getTag());
                recyViewScoreListAdapter.notifyDataSetChanged();
                // The leading String clears the score and a Float entry sets it, so score is null
                // or 9, 8 or 7.
                if (list_score.get(postion) instanceof String) {
                    score = null;
                } else if (list_score.get(postion) instanceof Float) {
                    score = (Float) list_score.get(postion);
                }
            }

            public void onItemLongClick(View view, int postion) {
            }
        });
    }

    /**
     * The four parameters are final copies captured by the load listener. Every page of one filter
     * run therefore queries with the same values, even if the user changes the grids while it
     * loads.
     */
    private void initFilterList(final Long category_id, final String region_id, final String issue_time, final Float score) {
        filterListManager.init(
                filter_recyclerView,
                filter_swipeRefreshLayout, new FilterListManager.OnLoadListener() {
                    public List<FilmDBUtil.FilmInfo> loadData(int offset, int limit) {
                        return DBFilmManager.loadVideoInfoByFilter(getContext(), channel_id, category_id, region_id, issue_time, score, offset, limit);
                    }

                    public void onLoaded(final boolean isInit, final List<FilmDBUtil.FilmInfo> list, final FilterListManager.UIUpdateEvent.LOADED_STATE loadedMoreData, final int judgeId) {
                        // Both flags are false, so notifyOnMainThread handles this event in its
                        // judge-id branch as a list result.
                        EventBus.getDefault().post(new ListUpdateEvent(isInit, list, loadedMoreData, false, false, judgeId));
                    }
                }
        );
        filterListManager.initView(getContext(), true, 5);
    }

    /**
     * Adds two routing flags to the manager's update event. notifyOnMainThread checks isFilter
     * first, then isCount, and treats anything else as a list result.
     */
    public class ListUpdateEvent extends FilterListManager.UIUpdateEvent {
        private boolean isFilter;
        private boolean isCount;

        public ListUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE loadedMoreData, boolean isFilter, boolean isCount, int judgeId) {
            // judgeId is the id of the load that made the event (or the current one for filter and count events).
            super(isInit, list, loadedMoreData, judgeId);
            this.isFilter = isFilter;
            this.isCount = isCount;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(final ListUpdateEvent listUpdateEvent) {//主线程通知UI
        // Order matters: filter and count events also carry the current judge id, so without the
        // earlier branches they would be handled as list results.
        if (listUpdateEvent.isFilter) {
            recyViewTypesListAdapter.notifyDataSetChanged();
            recyViewRegionsListAdapter.notifyDataSetChanged();
            recyViewYearsListAdapter.notifyDataSetChanged();
            recyViewScoreListAdapter.notifyDataSetChanged();
            isFilter = false;
        } else if (listUpdateEvent.isCount) {
            // text_title is cleared once shown. Each count builds its title from an empty
            // string.
            tv_filter_count.setText(text_title);
            text_title = "";
        } else if (listUpdateEvent.id == filterListManager.getJudgeId()) {
            // Worked cases: a state other than NONE shows the list; NONE on the initial load shows
            // the no-data text; NONE on a later page leaves the views as they are. The flag is
            // cleared at the end, so each event is judged on its own.
            if (!hasMatchedData && listUpdateEvent.loadedStated != FilterListManager.UIUpdateEvent.LOADED_STATE.NONE) {
                hasMatchedData = true;
            }
            if (!hasMatchedData && listUpdateEvent.isInit) {//没有匹配数据
                ll_count_reset.setVisibility(View.VISIBLE);
                filter_swipeRefreshLayout.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                hasMatchedData = false;
                if (filter_swipeRefreshLayout != null) {
                    filter_swipeRefreshLayout.setRefreshing(false);
                }
            } else if (hasMatchedData) {
                ll_count_reset.setVisibility(View.VISIBLE);
                filter_swipeRefreshLayout.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
            hasMatchedData = false;
            // Hides the activity's filter button while results are shown; the reset click makes it
            // visible again.
            if (tv_top_right != null) {
                tv_top_right.setVisibility(View.GONE);
            }
        }
    }

    String text_title = "";

    /**
     * Runs the count query on its own thread and joins the selected parts with '/'. Example:
     * category A, region B, score 9.0 and no year give 'A/B/9.0' followed by the count in
     * parentheses. With nothing selected, the title is the 'all' text with the count.
     */
    private void initTvCount(final Long category_id, final String region_id, final String issue_time, final Float score) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int count = DBFilmManager.getCountVideoInfoByFilter(getContext(), channel_id, category_id, region_id, issue_time, score);
                String title = "";

                if (category_id != null && category_name != null && !category_name.equals("全部")) {
                    title += category_name + "/";
                }
                if (region_id != null && region_name != null && !region_name.equals("全部")) {
                    title += region_name + "/";
                }
                if (issue_time != null && issue_time.length() > 0 && !issue_time.equals("全部")) {
                    // For the 'earlier' value only the part before the comma is shown, so the
                    // appended oldest year does not appear in the title.
                    String st = issue_time.split(",")[0];
                    title += st + "/";
                }
                if (!isEmpty(score)) {
                    title += String.valueOf(score) + "/";
                }
                if (isEmpty(title)) {
                    title = TextUtil.getString(R.string.all) + "/";
                }
                // After the check above the title always ends with '/', so cutting the last
                // character removes exactly that separator.
                if (!isEmpty(title)) {
                    LogUtil.d("----" + title + "\n"
                            + "----" + title.substring(0, title.length() - 1) + "\n"
                            + "----" + title.substring(0, title.length()));
                    title = title.substring(0, title.length() - 1);
                }
                title += "(" + count + "部)";
                final String result = title;
                // text_title is written here on the main thread and read by the count branch of
                // notifyOnMainThread, which also runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        text_title = result;
                        EventBus.getDefault().post(new ListUpdateEvent(false, null, null, false, true, filterListManager.getJudgeId()));
                    }
                });
            }
        }).start();
    }

    /**
     * Clears only the values used by the query. The names stay, but the count title ignores them
     * while their ids are null.
     */
    public void resetValues() {
        category_id = null;
        region_id = null;
        issue_time = null;
        score = null;
    }

    /**
     * Gives every item the same offset on all four sides. Neighbouring items end up two offsets
     * apart, and edge items one offset from the edge. Example: with an 8-pixel offset, two cells
     * in a row have 16 pixels between them.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space_top;
        private int space_bottom;
        private int space_left;
        private int space_right;

        public SpaceItemDecoration(int top, int bottom, int left, int right) {
            space_top = top;
            space_bottom = bottom;
            space_left = left;
            space_right = right;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = space_bottom;
            outRect.top = space_top;
            outRect.left = space_left;
            outRect.right = space_right;
        }
    }

    /**
     * Zero counts as empty as well as null, so an id or score of 0 is treated as no selection in
     * doFilter and initTvCount.
     */
    public boolean isEmpty(Long str) {
        if (str == null || str == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEmpty(Float str) {
        if (str == null || str == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEmpty(String str) {
        if (str == null || str.isEmpty() || str.equals("") || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Besides null and the empty string, any value containing the fixed literal checked here
     * counts as no year. The 'earlier' value with its appended year does not contain it.
     */
    public boolean isEmptyIssueTime(String time) {
        if (time == null || time.equals("") || time.contains("全部"))
            return true;
        else
            return false;
    }

    /**
     * Moves every grid back to its first entry, the 'all' item, which matches the null values set
     * by resetValues.
     */
    public void resetView() {
        recyViewTypesListAdapter.setSelectItem(0);
        recyViewTypesListAdapter.notifyDataSetChanged();
        recyViewRegionsListAdapter.setSelectItem(0);
        recyViewRegionsListAdapter.notifyDataSetChanged();
        recyViewYearsListAdapter.setSelectItem(0);
        recyViewYearsListAdapter.notifyDataSetChanged();
        recyViewScoreListAdapter.setSelectItem(0);
        recyViewScoreListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Reset returns to the selection panel. Values and highlights go back to 'all', the result
        // area and no-data text are hidden, and the count text is set from text_title, which the
        // count branch has normally already emptied.
        if (v.getId() == R.id.tv_reset_filter) {
            if (tv_top_right != null) {
                tv_top_right.setVisibility(View.VISIBLE);
            }
            resetValues();
            resetView();
            ll_filter_top.setVisibility(View.VISIBLE);
            ll_count_reset.setVisibility(View.GONE);
            filter_swipeRefreshLayout.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.GONE);
            if (filter_swipeRefreshLayout != null) {
                filter_swipeRefreshLayout.setRefreshing(false);
            }
            tv_filter_count.setText(text_title);

        } else if (v.getId() == R.id.tv_top_right) {
            // The click is delivered as OnFilterEvent, so every registered FilterFragment, not
            // only this one, runs doFilter on the main thread.
            EventBus.getDefault().post(new FilterFragment.OnFilterEvent());
        }
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedState) {
        super.onRestoreSaveStateWhenResume(savedState);
        filterListManager.onPauseResume();
    }

    public static class OnFilterEvent {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is cancelled before unregistering; after that, its events no longer reach
        // this fragment.
        filterListManager.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFitlter(OnFilterEvent event) {
        doFilter();
    }

    /**
     * Refuses to run when nothing is selected, checking the ids and score with isEmpty and the
     * year with isEmptyIssueTime. Otherwise it swaps the panel for the results and starts two
     * independent jobs, the count title and the paged list, each with the values read at this
     * moment.
     */
    private void doFilter() {
        if (isEmpty(category_id) && isEmpty(region_id) && isEmptyIssueTime(issue_time) && isEmpty(score)) {
            Toast.makeText(getContext(), TextUtil.getString(R.string.filter_illegal), Toast.LENGTH_SHORT).show();
        } else {
            ll_filter_top.setVisibility(View.GONE);
            ll_count_reset.setVisibility(View.VISIBLE);
            filter_swipeRefreshLayout.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);

            if (filter_swipeRefreshLayout != null) {
                filter_swipeRefreshLayout.setRefreshing(true);
            }

            // The count thread starts from a later main-thread message, after initFilterList below
            // has already set up the list load.
            handler.post(new Runnable() {//异步加载tv_toatal_count
                @Override
                public void run() {
                    initTvCount(category_id, region_id, issue_time, score);
                }
            });
            initFilterList(category_id, region_id, issue_time, score);
        }
    }
}
