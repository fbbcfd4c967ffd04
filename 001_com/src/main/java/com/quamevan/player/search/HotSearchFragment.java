/*
 * Shows hot search keywords in a two-column grid and gets them over the default EventBus.
 * onCreateView registers this fragment and posts the request; onHotKeywords fills the list the
 * adapter shares and refreshes it. onDestroyView unregisters, so no reply is received while the
 * fragment has no view.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.download.DownloadTaskEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The hot keywords, shown while there is no search history. They are asked of the download
 * manager with a 1404 event (the count wanted) and arrive with a 1405 event (a list of words).
 */
public class HotSearchFragment extends Fragment {
    private static final int MSG_REQ_HOT_KEYWORDS = 1404;   //请求热门关键词
    private static final int MSG_RES_HOT_KEYWORDS = 1405;   //返回热门关键词
    /**
     * How many keywords the request asks for.
     */
    private static final int HOT_KEYWORDS_COUNT = 10;

    private RecyclerView mHotRecyclerView;
    private HotSearchWordsAdapter mHotSearchWordsAdapter;
    /**
     * The same list object is handed to the adapter; it is changed in place, never replaced, so
     * the adapter sees each update.
     */
    private List<String> hotKeywords = new ArrayList<String>();
    private HotSearchWordsAdapter.OnItemClickListener onItemClickListener;

    /**
     * May be called before or after the view exists: the listener is kept for onCreateView and
     * also set on an adapter that already exists.
     */
    public void setOnItemClickListener(HotSearchWordsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (mHotSearchWordsAdapter != null) {
            mHotSearchWordsAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_search_layout, container, false);
        mHotRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_hot_search);
        mHotRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mHotSearchWordsAdapter = new HotSearchWordsAdapter(getContext(), hotKeywords);
        mHotSearchWordsAdapter.setOnItemClickListener(onItemClickListener);
        mHotRecyclerView.setAdapter(mHotSearchWordsAdapter);

        // EventBus throws when one subscriber registers twice, so the check covers a view created
        // again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registration happens before posting so that a reply delivered at once is still received.
        EventBus.getDefault().post(new DownloadTaskEvent(MSG_REQ_HOT_KEYWORDS, HOT_KEYWORDS_COUNT));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Every DownloadTaskEvent posted reaches this method, so it filters on the type; MAIN mode is
     * needed because it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotKeywords(DownloadTaskEvent event) {
        if (event.mMsgType != MSG_RES_HOT_KEYWORDS || !(event.mMsgData instanceof List)) {
            return;
        }
        // The old words are replaced; null entries are dropped and other objects are kept through
        // toString.
        hotKeywords.clear();
        for (Object word : (List<?>) event.mMsgData) {
            if (word != null) {
                hotKeywords.add(word.toString());
            }
        }
        mHotSearchWordsAdapter.notifyDataSetChanged();
    }
}
