/*
 * Shows film categories as a tab strip over a swipeable pager, with each page a
 * FilteredFilmListFragment flagged as BT. Creating the view registers for events; a sticky
 * ChannelEvent, or a direct call with null when none has arrived, starts a background thread that
 * loads categories into the shared list field and posts ManuallyChangeTabEvent(1). The main thread
 * handles that event: initTabs fills the tabs, then a pager adapter sized to the list is
 * installed. Tab and page listeners keep the selected tab and the visible page in step, and a
 * ManuallyChangeTabEvent built with a name selects a tab by its text.
 */
package com.quamevan.player.filter.bt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListFragment;
import com.quamevan.player.filter.R;
import com.quamevan.player.filter.channel.PlaceHolderFragment;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Category;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BTChannelDetailFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    ViewPager recContainerPaper;
    TabLayout categoryTab;
    private ChannelEvent channelEvent;
    private TextView tv_toolba_title;
    private ImageButton imgbt_filter;

    /**
     * Categories loaded on the background thread in onReceiveChannel; null until the first load
     * finishes, then read by initTabs and for the adapter's page count.
     */
    private List list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops any earlier registration before registering again below, so a recreated view does
        // not end up subscribed twice.
        unregisterEventBus();
        View rootView = inflater.inflate(R.layout.fragment_channel_bt_layout, container, false);
        categoryTab = (TabLayout) rootView.findViewById(R.id.home_rec_tab_top);

        recContainerPaper = (ViewPager) rootView.findViewById(R.id.home_recommend_container);
        tv_toolba_title = (TextView) rootView.findViewById(R.id.tv_toolba_title);
        tv_toolba_title.setText(UtilBase.getAppContext().getResources().getString(R.string.hd));
        imgbt_filter = (ImageButton) rootView.findViewById(R.id.imgbt_filter);
        imgbt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                Bundle data = new Bundle();
                // This button always sends channelId -1 to the filter screen, whatever channel is
                // shown.
                data.putLong("channelId", -1);
                UtilBase.startActivity(getContext(), UtilBase.getFilterActivityClass(), data, false);
            }
        });

        registerEventBus();
        // If registering delivered no sticky ChannelEvent, channelEvent is still null, so loading
        // is started directly and the category query gets a null channel id.
        if (channelEvent == null) {
            onReceiveChannel(null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Adds one tab per Category in list, tagged with its id so the adapter can build that page,
     * and returns the index to show. The index starts at 1 and becomes the list position of the
     * Category whose id equals channelEvent.categoryID: ids 5, 7, 9 with categoryID 9 give 2,
     * while the default categoryID of -1 normally matches nothing and leaves 1, the second tab. If
     * no tab exists at that index, the pager is simply moved to page 1.
     */
    public int initTabs(TabLayout tabLayout) {
        int index = 1;

        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Category) {
                TabLayout.Tab tab = tabLayout.newTab();
                Category channel = (Category) obj;

                tab.setText(channel.getName());
                tab.setTag(channel.getId());
                tab.setCustomView(R.layout.tab_channel_nav_item);
                tabLayout.addTab(tab);
                if (channelEvent != null) {
                    if (channel.getId().equals(channelEvent.categoryID)) {
                        index = i;
                    }
                }
            }
        }

        TabLayout.Tab firstTab = tabLayout.getTabAt(index);
        if (firstTab != null) {
            firstTab.select();
            tabLayout.setScrollPosition(firstTab.getPosition(), 0, true);
            recContainerPaper.setCurrentItem(index);
        } else {
            recContainerPaper.setCurrentItem(1);
        }
        return index;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Switches without animation, so tapping a tab changes the page at once.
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
        // Mirrors swipes back to the tab strip; together with onTabSelected this keeps the tab and
        // page positions equal.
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
        // Action 0 selects the tab whose text equals tabName (the last one if several match);
        // action 1 means the category list has just loaded and rebuilds tabs and pager from it.
        if (event.action == 0) {
            for (int i = 0; i < categoryTab.getTabCount(); i++) {
                TabLayout.Tab tab = categoryTab.getTabAt(i);
                if (tab != null && tab.getText() != null && tab.getText().equals(event.tabName)) {
                    tab.select();
                }
            }
        } else if (event.action == 1) {
            // Tabs must exist before the adapter is set, because getItem reads each page's
            // category id from the tab at the same position.
            int tabID = initTabs(categoryTab);
            categoryTab.addOnTabSelectedListener(this);
            ChannelDetailFPAdapter adapter = new ChannelDetailFPAdapter(getChildFragmentManager(), list.size());

            recContainerPaper.setAdapter(adapter);
            // Keeps two pages on each side of the current one alive.
            recContainerPaper.setOffscreenPageLimit(2);
            recContainerPaper.addOnPageChangeListener(this);
            adapter.notifyDataSetChanged();
            // Shows the page chosen by initTabs; the page listener added above then selects its
            // tab.
            recContainerPaper.setCurrentItem(tabID);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveChannel(ChannelEvent event) {
        if (event != null) {
            channelEvent = event;
        }
        // The category query runs off the main thread, and its result reaches the UI only through
        // the posted event, which is delivered on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long[] fileTypes = new Long[2];
                fileTypes[0] = 1l;
                fileTypes[1] = 2l;
                // Overwrites list, limited to the two file types above; a null channel id is
                // passed when no ChannelEvent has been received.
                list = FilmDBUtil.getCategories(getContext(), channelEvent == null ? null : channelEvent.channelId, fileTypes);
                EventBus.getDefault().post(new ManuallyChangeTabEvent(1));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        unregisterEventBus();
    }

    /**
     * Builds one film-list page per tab. The page count is fixed at construction to the list size,
     * so a position with no tab gets a PlaceHolderFragment.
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
                args.putBoolean("is_bt", true);
                fragment.setArguments(args);
                return fragment;
            }

            return new PlaceHolderFragment();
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
         * With the default -1, initTabs leaves its default index unless some Category has id -1.
         */
        public Long categoryID = -1l;
        public Long channelId;

    }


    public static class ManuallyChangeTabEvent {
        /**
         * 0 selects a tab by name (the String constructor leaves it at 0); 1 triggers rebuilding
         * the tabs from the loaded list.
         */
        int action = 0;
        String tabName;

        public ManuallyChangeTabEvent(int action) {
            this.action = action;
        }

        public ManuallyChangeTabEvent(String name) {
            this.tabName = name;
        }
    }

    /**
     * Feeds pages of filtered film info for one category to FilterListManager: loadData passes
     * true as the last argument to FilmDBUtil, and onLoaded does nothing.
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
            return FilmDBUtil.loadFilteredVideoInfo(context, categoryId, from, size,true);
        }

        @Override
        public void onLoaded(boolean hasMore, List<FilmDBUtil.FilmInfo> list, FilterListManager.UIUpdateEvent.LOADED_STATE loadState, int from) {
        }
    }

}
