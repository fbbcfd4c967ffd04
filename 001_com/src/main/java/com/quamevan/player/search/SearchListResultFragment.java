/*
 * Shows search results for one keyword in a refreshable list run by a FilterListManager. The
 * manager calls loadData with offset and limit, and the results come back through onLoaded.
 * onLoaded posts a ListUpdateEvent that notifyOnMainThread handles on the main thread, keeping
 * only events whose judge id matches the manager's current one. A query flagged as blocked shows a
 * message in place of the list. A first load with no data posts UpdateUiWhenNoDataEvent. The
 * display controller arrives as a sticky ControllerEvent.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.filter.FilterItemController;
import com.quamevan.player.filter.FilterListManager;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchListResultFragment extends Fragment {
    /**
     * Argument key for the search words. The blocked flag uses the separate key "isIllegal".
     */
    public static final String KEY_WORDS = "KEY_WORDS";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView view_illegal;
    private Context context;

    /**
     * Set by a sticky ControllerEvent. While null, loads pass no display-state map and the manager
     * receives null.
     */
    private FilterItemController videoDisplayInterface;
    /**
     * Each instance creates and keeps its own manager.
     */
    private final FilterListManager mFilterListManager;

    private String search_words;
    private int flag = 0; // 用来记录刷新次数
    private boolean isIllegal = false;
    /**
     * Becomes true once a matching event reports a loaded state other than NONE. The non-blocked
     * branch resets it after showing the list.
     */
    private boolean hasMatchedData;


    /**
     * Creates the fragment with the keyword and the blocked flag in its arguments, where
     * onCreateView reads them.
     */
    public static SearchListResultFragment newSearchListResultFragmentInstance(String search_words, boolean isIllegal) {
        SearchListResultFragment searchListResultFragment = new SearchListResultFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORDS, search_words);
        bundle.putBoolean("isIllegal", isIllegal);
        searchListResultFragment.setArguments(bundle);

        return searchListResultFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_layout, null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view_illegal = (TextView) view.findViewById(R.id.view_illegal);

        // Registration happens before initView. A sticky ControllerEvent posted earlier is then
        // delivered to the main-thread subscriber during register, so videoDisplayInterface is set
        // before it is handed to mFilterListManager.initView. The guard avoids a second
        // registration when the view is rebuilt, since unregistering waits until onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        String keyWords = "";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            keyWords = bundle.getString(KEY_WORDS);
            isIllegal = bundle.getBoolean("isIllegal");
        }


        initData();
        initView(keyWords);

        return view;
    }

    public SearchListResultFragment() {
        mFilterListManager = new FilterListManager();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public List<String> initData() {

        return null;
    }

    public void initView(final String keyWords) {
        mFilterListManager.init(recyclerView, mSwipeRefreshLayout, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int offset, int limit) {
                // Starts empty, so any exception while loading gives the manager an empty page
                // instead of propagating.
                List<FilmDBUtil.FilmInfo> lstRet = new java.util.ArrayList<>();
                try {
                    if (videoDisplayInterface != null)
                        videoDisplayInterface.setActivity(getActivity());
                    search_words = keyWords;
                    // Pages through the results using the offset and limit chosen by the manager,
                    // with the context kept from onAttach.
                    lstRet = com.altevia.player.db.film.DBFilmManager.loadVideoInfoBySearchWords(context,
                            search_words,
                            offset,
                            limit,
                            videoDisplayInterface == null ? null : videoDisplayInterface.getDisplayStateMap());
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                return lstRet;
            }

            @Override
            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE loadedMoreData, int judgeId) {
                // Posts the result instead of touching views here. notifyOnMainThread applies it
                // on the main thread after the judge-id check.
                EventBus.getDefault().post(new ListUpdateEvent(isInit, list, loadedMoreData, judgeId));
            }
        });
        mFilterListManager.initView(context, true, 5, videoDisplayInterface, true, 1, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(ListUpdateEvent listUpdateEvent) {
        // Each ListUpdateEvent carries the judge id of the load that made it. Events whose id no
        // longer matches are dropped.
        if(listUpdateEvent.id == mFilterListManager.getJudgeId()) {
            if(!hasMatchedData && listUpdateEvent.loadedStated != FilterListManager.UIUpdateEvent.LOADED_STATE.NONE) {
                hasMatchedData = true;
            }
            // For a blocked query, every matching event hides the list, shows the blocked-word
            // message and stops the refresh spinner, whatever data came back.
            if (isIllegal) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                view_illegal.setVisibility(View.VISIBLE);
                view_illegal.setText(context.getResources().getString(R.string.illegal_search_word));
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                if(hasMatchedData) {
                    view_illegal.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    hasMatchedData = false;
                } else {
                    // No data outside the first matching event changes nothing here.
                    if(flag == 0) {
                        EventBus.getDefault().post(new UpdateUiWhenNoDataEvent());
                    }
                }
            }
            // Counts matching events. This is why only the first one can post
            // UpdateUiWhenNoDataEvent: an empty first load posts it, and a later empty page does
            // not.
            flag++;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceiveController(ControllerEvent event) {
        videoDisplayInterface = event.controller;
        if (videoDisplayInterface != null)
            videoDisplayInterface.setActivity(getActivity());
    }


    /**
     * Hands a FilterItemController to this fragment. Posting it as sticky lets a fragment
     * registered later still receive it.
     */
    public static class ControllerEvent {
        FilterItemController controller;

        public ControllerEvent(FilterItemController controller) {
            this.controller = controller;
        }
    }

    /**
     * A subclass, so this fragment's subscription receives its own load results and not plain
     * UIUpdateEvents. Other instances still receive these events, and the judge-id check filters
     * them out.
     */
    public static class ListUpdateEvent extends FilterListManager.UIUpdateEvent {
        public ListUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedMoreData, int judgeId) {
            super(isInit, list, loadedMoreData, judgeId);
        }
    }

    /**
     * Empty marker, posted at most once per fragment, when the first matching load finds no data.
     */
    public class UpdateUiWhenNoDataEvent {

    }
}
