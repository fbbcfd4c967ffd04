/*
 * Shows a list of channels read from the film database, each paired with at most six of its
 * categories. onCreateView inflates the layout, queues initData on the fragment's handler, then
 * initView builds the adapter over dataList and icMap. getChannelData reads channels on a worker
 * thread, builds one map per channel through getCategoryData, and posts the swap into dataList
 * back through the handler. A UIUpdateEvent sent over EventBus triggers another adapter refresh
 * while the fragment is resumed.
 */
package com.quamevan.player.filter.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.R;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelFragment extends BaseFragment implements View.OnClickListener {
    private List<Object> dataList = new ArrayList<>();
    private List<Object> dataListTemporary = new ArrayList<>();
    /**
     * Icon key names mapped to mipmap resource ids and passed to the adapter; filled by getIcon.
     */
    private Map<String, Integer> icMap = new HashMap<>();
    ListView listChannel;
    TextView tv_toolba_title;
    ChannelFragmentAdapter channelFragmentAdapter;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_layout, null);
        listChannel = (ListView) view.findViewById(R.id.listview_channel);
        tv_toolba_title = (TextView) view.findViewById(R.id.tv_toolba_title);
        initData();
        initView();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void initData() {
        // Posting defers loading until after onCreateView returns, so initView has already created
        // the adapter that the loader's callbacks notify.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getChannelData(getContext());
                getIcon();
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread although it is posted from the
     * loader's worker thread, so touching the adapter here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(UIUpdateEvent event) {
        channelFragmentAdapter.notifyDataSetChanged();
    }

    public void getChannelData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The entries are built off the main thread in dataListTemporary. dataList is
                // cleared and refilled on the main thread, not reassigned, so it stays the list
                // object handed to the adapter.
                List<Channel> listResult = DBFilmManager.getChannel(context);

                for (Object o : listResult) {
                    Map map = getCategoryData(context, (Channel) o); // 获取每个频道下的分类数据
                    dataListTemporary.add(map);
                }
                // The snapshot gives the main-thread runnable its own list before
                // dataListTemporary is cleared for the next load.
                final List<Object> loaded = new ArrayList<>(dataListTemporary);
                dataListTemporary.clear();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        dataList.addAll(loaded);
                        channelFragmentAdapter.notifyDataSetChanged();
                    }
                });
                // Posted right after queuing the swap, so this refresh may run before or after the
                // swap; it is delivered only if the fragment is registered.
                EventBus.getDefault().post(new UIUpdateEvent());
            }
        }).start();
    }

    /**
     * Returns a map with keys "channel" and "category_list". With nine categories limit stays 6
     * and indices 0 to 5 are copied; with four, limit becomes 4 and all four are copied; a null or
     * empty result leaves the list empty.
     */
    public Map getCategoryData(final Context context, Channel channel) {
        int limit = 6;
        Map<String, Object> map = new HashMap<>();
        List<Category> category_data = new ArrayList<>();
        List<Category> listResult = DBFilmManager.getCategory(context, channel.getId(), false);
        if (listResult != null && listResult.size() > 0) {
            if (listResult.size() < 6)
                limit = listResult.size();
            for (int i = 0; i <= limit - 1; i++) {
                category_data.add(listResult.get(i));
            }
        }
        map.put("channel", channel);
        map.put("category_list", category_data);
        return map;
    }

    /**
     * Carries no data; its type alone tells the subscriber to refresh the list.
     */
    private static class UIUpdateEvent {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. A load that finishes while paused posts with no
        // subscriber; the list is still refreshed when its entries are swapped in.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    public void getIcon() {
        // Clearing first means repeated calls leave exactly the five entries below.
        icMap.clear();
        icMap.put("icon_film", R.mipmap.ic_movie_channel);
        icMap.put("icon_tv", R.mipmap.ic_tv_channel);
        icMap.put("icon_variety", R.mipmap.ic_variety_channel);
        icMap.put("icon_animation", R.mipmap.ic_cartoon_channel);
        icMap.put("icon_default", R.mipmap.ic_default);
    }

    public void initView() {
        tv_toolba_title.setText(UtilBase.getAppContext().getResources().getString(R.string.channel));
        // The adapter gets the same dataList object that getChannelData clears and refills.
        channelFragmentAdapter = new ChannelFragmentAdapter(getContext(), dataList, icMap);
        listChannel.setAdapter(channelFragmentAdapter);
    }
}
