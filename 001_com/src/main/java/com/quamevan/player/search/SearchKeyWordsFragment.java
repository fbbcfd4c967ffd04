/*
 * Shows recent search words as a one-column list. initData runs loadDataFromDB on a new thread,
 * which queries up to limit words and then posts to the main thread to refill data and refresh the
 * adapter. It also posts a HistoryWordsSizeEvent with the count over EventBus. Loads run in
 * onCreateView and again in every onResume. Tapping a word passes it to SearchInteractive, and the
 * delete button removes it from both the database and the list.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.search.adapter.SearchByWordsNormalAdapter;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchKeyWordsFragment extends Fragment {

    RecyclerView mKeywordsRecyclerView;
    private SearchByWordsNormalAdapter mSearchByWordsNormalAdapter;
    /**
     * Raw list shared with the adapter by reference, holding history words as Strings. Only the
     * main thread changes it.
     */
    private List data = new ArrayList<>();

    private SearchInteractive searchInteractive;

    /**
     * Upper bound on how many history words one load queries.
     */
    private int limit = 8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_keywords_layout, null);
        mKeywordsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_search_bykeywords);

        // initData runs before initView, so the load may finish before the adapter exists. The
        // posted runnable therefore checks for null, and the adapter built afterwards over the
        // same data list still shows the words.
        initData();
        initView(view);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so edits to the history show up. Together with onCreateView,
        // this means the first display loads twice.
        initData();
    }

    protected void loadDataFromDB() {
        // Overlapping loads run one at a time. Their main-thread posts queue in that order, so the
        // last load to finish sets the list.
        synchronized (this) {
            final List<String> listResult = DBSearchManager.queryAllSearchHistory(getContext(), limit);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Clears and refills the list in place, so the adapter's reference to data
                    // stays valid.
                    data.clear();
                    data.addAll(listResult);
                    if (mSearchByWordsNormalAdapter != null) {
                        mSearchByWordsNormalAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Posts the new count from the background thread. The list and adapter are updated on the main thread.
            EventBus.getDefault().post(new HistoryWordsSizeEvent(listResult.size()));
        }
    }

    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDataFromDB();
            }
        }).start();
    }

    public void initView(View view) {

        mSearchByWordsNormalAdapter = new SearchByWordsNormalAdapter(getContext(), data, false);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        mKeywordsRecyclerView.setLayoutManager(layoutManager);

        // Adds a margin_20 gap below each row and no other spacing.
        int spase_hight = (int) getContext().getResources().getDimension(R.dimen.margin_20);
        RecyclerViewSpaceItemDecoration mSpaceItemDecoration = new RecyclerViewSpaceItemDecoration(0, 0, 0, spase_hight);
        mKeywordsRecyclerView.addItemDecoration(mSpaceItemDecoration);

        mKeywordsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mKeywordsRecyclerView.setAdapter(mSearchByWordsNormalAdapter);

        mSearchByWordsNormalAdapter.setOnItemClickListener(new SearchByWordsNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped word goes through four callbacks in fixed order: fill the field,
                // fetch results, update its search time, then jump.
                if ((data != null) && (searchInteractive != null)) {
                    searchInteractive.setWordsToEditext(data.get(position).toString());
                    searchInteractive.getResultList((String) data.get(position));
                    searchInteractive.updateSearchTime((String) data.get(position));
                    searchInteractive.jump((String) data.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemDeleteClick(View view, int position) {
                // The size check skips a stale position instead of throwing. The database row is
                // deleted before the list item, and any failure is logged with the position
                // instead of being raised.
                if (data.size() > position) {
                    try {
                        if (data.size() > position) {
                            DBSearchManager.deleteSearchWord(getContext(), data.get(position).toString());
                            data.remove(position);
                            mSearchByWordsNormalAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtil.d("-----------" + e.toString() + "\n" + position);
                    }
                }
            }

        });
    }

    public void setSearchInteractive(SearchInteractive searchInteractive) {
        this.searchInteractive = searchInteractive;
    }


    /**
     * Receives a tapped history word, in the call order used by onItemClick.
     */
    public interface SearchInteractive {
        void getResultList(String keyWord);

        void updateSearchTime(String keyWord);

        void jump(String keyWord);

        void setWordsToEditext(String keyWord);
    }

    /**
     * Carries the number of words in the latest history load. One is posted after each load.
     */
    public class HistoryWordsSizeEvent {
        public int dataSize;


        public HistoryWordsSizeEvent(int dataSize) {
            this.dataSize = dataSize;
        }

    }
}
