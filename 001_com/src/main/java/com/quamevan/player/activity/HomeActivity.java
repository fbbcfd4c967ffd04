/*
 * Builds the home pages in a fixed order and serves them to a ViewPager whose tabs take their
 * titles from the same index. mPages and mTitles are parallel lists filled only by addPage, so
 * index i is both the i-th page and its tab text. A page change listener remembers the shown
 * index, so that it can call hideActively on the page being left.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.R;
import com.quamevan.player.discovery.live.LiveFragment;
import com.quamevan.player.discovery.local.LocalVideoListFragment;
import com.quamevan.player.discovery.novel.NovelFragment;
import com.quamevan.player.filter.channel.ChannelFragment;
import com.quamevan.player.me.MyInfoFragment;
import com.quamevan.player.recommend.HomeRecBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a pager of the app's top-level pages with their tabs. The pager tells each page
 * through setUserVisibleHint whether it is the one shown; the page that is left is hidden
 * actively.
 */
public class HomeActivity extends BaseActivity {

    private final List<Fragment> mPages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The order of these calls is the tab order: recommend is index 0 and "me" is index 5.
        addPage(R.string.home_page_recommend, new HomeRecBaseFragment());
        addPage(R.string.home_page_channel, new ChannelFragment());
        // not the first page: the live page loads its channels once shown after its view is made
        addPage(R.string.home_tab_live, new LiveFragment());
        addPage(R.string.home_tab_local, new LocalVideoListFragment());
        addPage(R.string.home_tab_novel, new NovelFragment());
        addPage(R.string.me_tab, new MyInfoFragment());

        ViewPager pager = findViewById(R.id.home_view_pager);
        TabLayout tabs = findViewById(R.id.home_tabs);
        // Set after all six pages are added, so the limit is 6. That is at least the number of
        // pages on either side of any page, so the pager keeps every page alive rather than
        // destroying those far away.
        pager.setOffscreenPageLimit(mPages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter hands back the instance built in onCreate and never makes a new one.
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When this runs, mCurrentPage still holds the previous page; for example, moving
                // from page 0 to page 2 hides mPages.get(0) and then stores 2. Selecting the page
                // already shown hides nothing.
                Fragment left = mPages.get(mCurrentPage);
                if (left instanceof BaseFragment && position != mCurrentPage) {
                    ((BaseFragment) left).hideActively();
                }
                mCurrentPage = position;
            }
        });
        // The tabs read their labels through getPageTitle, so they come from mTitles.
        tabs.setupWithViewPager(pager);
    }

    /**
     * The only place the two lists grow, which keeps their indexes matched.
     */
    private void addPage(int titleRes, Fragment page) {
        mTitles.add(getString(titleRes));
        mPages.add(page);
    }
}
