/*
 * Shows the categories of one channel as tabs over a swipeable pager of non-BT
 * FilteredFilmListFragment pages. Loading starts only when a sticky ChannelEvent is delivered.
 * onReceiveChannel stores that event, and a background thread queries the channel's categories and
 * category recommendations, then posts both inside a ManuallyChangeTabEvent(1). On the main
 * thread, that event's list builds the tabs through initTabs and sizes the pager adapter, and the
 * recommendations are kept in a field the adapter can search. Tab and page listeners keep tab and
 * page in step, and a name-bearing ManuallyChangeTabEvent selects a tab and scrolls to it.
 */
package com.quamevan.player.filter.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListFragment;
import com.quamevan.player.filter.R;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Category;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelDetailFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    ViewPager recContainerPaper;
    TabLayout categoryTab;
    /**
     * Replaced on each load event and searched by the adapter's getRecommend.
     */
    private List<FilmDBUtil.CategoryRecommend> recommends;
    /**
     * Latest sticky ChannelEvent; initTabs compares its categoryID to pick the starting page, and
     * the loader thread reads its channelId.
     */
    private ChannelEvent channelEvent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops any earlier registration before registering again below, so a recreated view does
        // not subscribe twice.
        unregisterEventBus();
        View rootView = inflater.inflate(R.layout.fragment_channel_detail_layout, container, false);
        categoryTab = (TabLayout) rootView.findViewById(R.id.home_rec_tab_top);
        recContainerPaper = (ViewPager) rootView.findViewById(R.id.home_recommend_container);

        // Nothing is loaded here directly; the tabs stay empty until a ChannelEvent is delivered.
        registerEventBus();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryTab.setScrollPosition(categoryTab.getSelectedTabPosition(), 1, true);
        // Keeps up to five pages on each side of the current one alive.
        recContainerPaper.setOffscreenPageLimit(5);
    }


    /**
     * Adds a tab per Category in list and returns the position to open: 0 by default, or the list
     * position of the Category whose id equals channelEvent.categoryID, so ids 3, 8 with
     * categoryID 8 return 1. It selects nothing itself; the caller moves the pager. channelEvent
     * is read without a null check and is set by onReceiveChannel before any load is posted.
     */
    public int initTabs(TabLayout tabLayout, List list) {
        int index = 0;

        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Category) {
                TabLayout.Tab tab = tabLayout.newTab();
                Category channel = (Category) obj;

                tab.setText(channel.getName());
                tab.setTag(channel.getId());
                tab.setCustomView(R.layout.tab_channel_nav_item);
                tabLayout.addTab(tab);

                //切换标签
                if (channel.getId().equals(channelEvent.categoryID)) {
                    index = i;
                }
            }
        }

        return index;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        recContainerPaper.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab tab = categoryTab.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnMainThread(ManuallyChangeTabEvent event) {
        if (event.action == 0) {
            for (int i = 0; i < categoryTab.getTabCount(); i++) {
                TabLayout.Tab tab = categoryTab.getTabAt(i);
                if (tab != null && tab.getText() != null && tab.getText().equals(event.tabName)) {
                    tab.select();
                    // Also scrolls the strip so that the matched tab is visible.
                    categoryTab.setScrollPosition(i, 0, true);
                }
            }
        } else if (event.action == 1) {
            // An event without a list, such as a name-only one, leaves the current tabs and pager
            // untouched.
            if (event.list != null) {
                recommends = event.recommends;
                int tabID = initTabs(categoryTab, event.list);
                // Tabs must exist before the adapter is set, because getItem reads each page's
                // category id from the tab at the same position.
                categoryTab.addOnTabSelectedListener(this);
                ChannelDetailFPAdapter adapter = new ChannelDetailFPAdapter(getChildFragmentManager(), event.list.size());
                recContainerPaper.setAdapter(adapter);
                recContainerPaper.addOnPageChangeListener(this);
                adapter.notifyDataSetChanged();
                // Moving the pager fires onPageSelected, registered just above, which selects the
                // matching tab.
                recContainerPaper.setCurrentItem(tabID);

                // The strip is scrolled to the selected tab 200 ms later, without animation, so
                // this runs after the tab and pager changes made above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryTab.setScrollPosition(categoryTab.getSelectedTabPosition(), 0, false);
                    }
                },200);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveChannel(final ChannelEvent event) {
        // Stored before the thread starts, because both the thread and the later initTabs read
        // channelEvent.
        channelEvent = event;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ManuallyChangeTabEvent mEvent = new ManuallyChangeTabEvent(1);
                // Both queries use the stored channel id. The results travel in the event rather
                // than a shared field, so the main-thread handler reads exactly what this thread
                // loaded.
                mEvent.list = FilmDBUtil.getCategories(getContext(), channelEvent.channelId);
                mEvent.recommends = FilmDBUtil.getCategoryRecommends(getContext(), channelEvent.channelId);
                EventBus.getDefault().post(mEvent);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Builds one non-BT film-list page per tab. The count is fixed to the list size, so a position
     * with no tab gets a PlaceHolderFragment.
     */
    class ChannelDetailFPAdapter extends FragmentPagerAdapter {

        private int count = 0;

        ChannelDetailFPAdapter(FragmentManager fm, int size) {
            super(fm);
            count = size;
        }

        @Override
        public Fragment getItem(int position) {
            TabLayout.Tab tab = categoryTab.getTabAt(position);
            if (tab != null) {
                // The tag holds the Category id set in initTabs and is parsed from its string
                // form; a missing tag gives category 0.
                Long categoryID = tab.getTag() == null ? 0 : Long.parseLong(tab.getTag().toString());
                FilteredFilmListFragment fragment = new FilteredFilmListFragment();

                Bundle args = new Bundle();
                args.putLong("category_id", categoryID);
                args.putBoolean("is_bt", false);
                fragment.setArguments(args);
                return fragment;
            }

            return new PlaceHolderFragment();
        }

        /**
         * Linear search returning the first recommendation whose film category equals categoryID,
         * or null when recommends is null, empty or has no match.
         */
        private FilmDBUtil.CategoryRecommend getRecommend(Long categoryID) {
            if (recommends != null && recommends.size() > 0) {
                for (FilmDBUtil.CategoryRecommend recommend : recommends) {
                    if (recommend.recommend.getFilm_category().equals(categoryID)) {
                        return recommend;
                    }
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    public static class ChannelEvent {
        /**
         * initTabs keeps index 0 unless some Category id equals this value.
         */
        public Long categoryID = -1l;
        public Long channelId;

        public ChannelEvent() {

        }

        public ChannelEvent(Long categoryID, Long channelId) {
            this.categoryID = categoryID;
            this.channelId = channelId;
        }
    }


    public static class ManuallyChangeTabEvent {
        /**
         * 0 selects a tab by tabName; 1 carries list and recommends from the loader; the (int,
         * String) constructor sets both action and name.
         */
        int action = 0;
        String tabName;
        List list;
        List<FilmDBUtil.CategoryRecommend> recommends;

        public ManuallyChangeTabEvent(int action) {
            this.action = action;
        }

        public ManuallyChangeTabEvent(int action,String tabName) {
            this.action=action;
            this.tabName = tabName;
        }

        public ManuallyChangeTabEvent(String name) {
            this.tabName = name;
        }
    }

    /**
     * Feeds pages of filtered film info for one category to FilterListManager by delegating
     * loadData to FilmDBUtil; onLoaded does nothing.
     */
    public static class LoadListener implements FilterListManager.OnLoadListener {
        private long categoryId;
        private Context context;

        public LoadListener(long categoryId, Context context) {
            this.categoryId = categoryId;
            this.context = context;
        }

        @Override
        public List<FilmDBUtil.FilmInfo> loadData(int from, int size) {
            return FilmDBUtil.loadFilteredVideoInfo(context, categoryId, from, size);
        }

        @Override
        public void onLoaded(boolean hasMore, List<FilmDBUtil.FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE loadState, int from) {
        }
    }

}
