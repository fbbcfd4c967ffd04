/*
 * Shows a tab strip over a view pager of recommendation channels. Channel rows are read from the
 * film database on an IO thread, then tabs are built on the main thread: a fixed first tab,
 * followed by one tab per Channel row with the channel id stored as the tab tag. The pager adapter
 * is created only after the tabs exist, because its page count and each page's channel argument
 * are read back from the tab strip. Tab and page listeners keep the two views in step, and a
 * ManuallyChangeTabEvent on the EventBus can select a tab by its label.
 */
package com.quamevan.player.recommend;

import android.graphics.Typeface;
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
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app.HomeToolbarPresenter;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.utils.FrameLayerManager;
import com.bumptech.glide.Glide;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Channel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeRecBaseFragment extends BaseFragment implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    TabLayout recommendTab;
    ViewPager recContainerPaper;
    /**
     * Created in onViewCreated and used in onDestroy without a check, so it relies on
     * onViewCreated having run for this instance.
     */
    HomeToolbarPresenter homeToolbarPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        ViewUtils.bindViews(view, this);
        recContainerPaper = (ViewPager) view.findViewById(R.id.home_recommend_container);
        recommendTab = (TabLayout) view.findViewById(R.id.home_rec_tab_top);
        // Paired with the EventBus unregister in onDestroy, so the instance receives
        // ManuallyChangeTabEvent for the whole time between the two.
        registerEventBus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab loading is asynchronous, so this returns before any tab or adapter exists; the pager
        // stays empty until the main-thread callback runs.
        initTabs(recommendTab);
        homeToolbarPresenter = new HomeToolbarPresenter(view);
        homeToolbarPresenter.registerDownloadReceiver();
    }

    @Override
    public void onClick(View view) {
    }

    public void initTabs(final TabLayout tabLayout) {
        // The source emits a single list and never completes; a database exception goes to the
        // error consumer and is only logged, which leaves the tab strip empty.
        Observable.create(new ObservableOnSubscribe<List>() {
            @Override
            public void subscribe(ObservableEmitter<List> e) throws Exception {
                e.onNext(FilmDBUtil.getChannelTabs(UtilBase.getAppContext()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List o) throws Exception {
                        // The first tab has no tag, so the adapter gives position 0 a fragment
                        // without a CHANNEL argument.
                        TabLayout.Tab chosenTab = tabLayout.newTab();
                        chosenTab.setText(getString(R.string.chosen));
                        chosenTab.setCustomView(R.layout.tab_channel_nav_item);
                        tabLayout.addTab(chosenTab);

                        for (Object obj : o) {
                            if (obj instanceof Channel) {
                                TabLayout.Tab mTab = tabLayout.newTab();
                                Channel channel = (Channel) obj;
                                mTab.setText(channel.getName());
                                mTab.setTag(channel.getId());
                                mTab.setCustomView(R.layout.tab_channel_nav_item);
                                tabLayout.addTab(mTab);
                            }
                        }
                        // The size counts every row, including rows that are not Channel. With
                        // five channels there are six tabs and the strip scrolls; with four there
                        // are five tabs and the mode is left unchanged.
                        if (o.size() > 4) {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        }
                        // Must come after the tabs are added, since getCount returns the tab count
                        // at this moment.
                        recContainerPaper.setAdapter(new HomeRecommendFPAdapter
                                (getChildFragmentManager()));
                        recContainerPaper.setCurrentItem(0);
                        // The listeners are attached only after the tabs are built, so the
                        // selection of the first added tab does not call back into the pager or
                        // change tab styling.
                        recContainerPaper.addOnPageChangeListener(HomeRecBaseFragment.this);
                        recommendTab.addOnTabSelectedListener(HomeRecBaseFragment.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moving the pager triggers onPageSelected, which selects this same tab again; that
        // arrives as onTabReselected, which does nothing, so the two listeners do not loop.
        recContainerPaper.setCurrentItem(tab.getPosition(), false);
        updateTabState(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabState(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Expects the custom view to contain a TextView with android.R.id.text1. The label is written
     * again together with the typeface so that the bold or normal style is applied to the current
     * tab text.
     */
    public void updateTabState(TabLayout.Tab tab, boolean isSelected) {
        View view = tab.getCustomView();
        if (view == null) return;
        if (isSelected) {
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(tab.getText());
        } else {
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setText(tab.getText());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getTabAt returns null for a position outside the tab range, hence the check.
        TabLayout.Tab tabAt = recommendTab.getTabAt(position);
        if (tabAt != null) tabAt.select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnMainThread(ManuallyChangeTabEvent event) {
        // Every tab whose label equals the event name is selected in turn, so with duplicate
        // labels the last match stays selected; with no match nothing changes.
        for (int i = 0; i < recommendTab.getTabCount(); i++) {
            TabLayout.Tab tabAt = recommendTab.getTabAt(i);
            if (tabAt != null && tabAt.getText() != null && tabAt.getText().equals(event.tabName)) {
                tabAt.select();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        homeToolbarPresenter.unregisterDownloadReceiver();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the child manager, so getItem runs only for
     * a position that has no fragment yet.
     */
    class HomeRecommendFPAdapter extends FragmentPagerAdapter {

        HomeRecommendFPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeRecChannelFragment();
            } else {
                TabLayout.Tab tabAt = recommendTab.getTabAt(position);
                if (tabAt != null) {
                    // A tag of 12L becomes "12" and then 12; a missing tag becomes 0; a tag that
                    // is not numeric makes parseLong throw.
                    Long tag = tabAt.getTag() == null ? 0 :
                            Long.parseLong(tabAt.getTag().toString());
                    HomeRecChannelFragment homeRecChannelFragment = new HomeRecChannelFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("CHANNEL", tag);
                    homeRecChannelFragment.setArguments(bundle);
                    return homeRecChannelFragment;
                } else {
                    return new HomeRecChannelFragment();
                }
            }
        }

        @Override
        public int getCount() {
            return recommendTab.getTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reattaches an existing fragment or creates one through
            // getItem; loadCacheImg runs only when the fragment is already added, which happens
            // when an existing fragment is reused.
            Object obj = super.instantiateItem(container, position);
            if (obj != null && obj instanceof HomeRecChannelFragment) {
                HomeRecChannelFragment recChannelFragment = (HomeRecChannelFragment) obj;
                if (recChannelFragment.isAdded()) {
                    recChannelFragment.loadCacheImg();
                }
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The image cache is cleared before the superclass detaches the fragment, while
            // isAdded still holds.
            Object obj = object;
            if (obj != null && obj instanceof HomeRecChannelFragment) {
                HomeRecChannelFragment recChannelFragment = (HomeRecChannelFragment) obj;
                if (recChannelFragment.isAdded()) {
                    recChannelFragment.clearImageCache();
                }
            }
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void hideActively() {
        super.hideActively();
        // A sticky post keeps the event for subscribers that register after this call.
        EventBus.getDefault().postSticky(new FrameLayerManager.HidePromptPlayHisEvent(true));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Glide's clearMemory must run on the main thread, and onPause runs there.
        Glide.get(getContext()).clearMemory();
    }

    public static class ManuallyChangeTabEvent {
        String tabName;

        /**
         * The constructor is package-private, so only code in this package can create the event.
         */
        ManuallyChangeTabEvent(String tabName) {
            this.tabName = tabName;
        }
    }
}
