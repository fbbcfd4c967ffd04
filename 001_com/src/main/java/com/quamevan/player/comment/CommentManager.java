/*
 * Builds the two-tab area of related recommendations and comments, and fetches a film's comments
 * from Douban as CommentInfoBean lists. Tab selection drives the NestedViewPager, and page
 * selection drives both the tab and the pager height. A scroll listener moves the TabLayout
 * between a scrolling parent and a fixed upper parent once the scroll passes the scrolling
 * parent's top. resetSelectedItem restores the selected tab after such a move. getComments returns
 * only after the DouBanSdk calls return, so VideoCommentAdapter runs it on an io scheduler.
 */
package com.quamevan.player.comment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.R;
import com.quamevan.player.play.RelatedAndCommentFPAdapter;
import com.quamevan.player.play.widget.HoverScrollView;
import com.quamevan.player.play.widget.NestedViewPager;

import java.util.ArrayList;
import java.util.List;

public class CommentManager {
    /**
     * The tab listener is attached only after all tabs are added, so the first tab's selection
     * during addTab never reaches a pager that has no adapter yet.
     */
    public static void initRelatedAndCommentView(final FragmentManager fm, final TabLayout tabLayout, final NestedViewPager viewPager, PlayVideoEvent event, HoverScrollView scrollView, final ViewGroup view_parent_scrolled, final ViewGroup view_parent_fixed_upper) {
        // There are two pages, so a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        String[] tabTitleArr = {TextUtil.getString(R.string.relate_recommend), TextUtil.getString(R.string.comment)};
        for (int i = 0; i < tabTitleArr.length; i++) {
            final TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setText(tabTitleArr[i]);
            tabItem.setCustomView(R.layout.tab_related_comment_item);
            tabLayout.addTab(tabItem);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter gets both the string film_id and the numeric id of the same FilmMain.
        String film_relay_id = event.getFilmMain().getFilm_id();
        Long film_id = event.getFilmMain().getId();

        FragmentPagerAdapter fragmentPagerAdapter = new RelatedAndCommentFPAdapter(fm, tabLayout, viewPager, film_relay_id, film_id);

        viewPager.setAdapter(fragmentPagerAdapter);
        // No onPageSelected fires for the page shown first, so the height is set for page 0 here.
        viewPager.resetHeight(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.resetHeight(position);
                TabLayout.Tab tabItem = tabLayout.getTabAt(position);
                // This keeps the tab in step when the user swipes the pager, mirroring the tab
                // listener above.
                if (tabItem != null) tabItem.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        scrollView.setOnScrollListener(new HoverScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The position is taken before the TabLayout is moved, so it can be restored
                // afterwards.
                int selectedP = tabLayout.getSelectedTabPosition();
                int mHeight = view_parent_scrolled.getTop();
                // Example: with the scrolling parent's top at 250, scrollY 300 pins the tabs to
                // the fixed parent, while scrollY 0 always sends them back, even if the top is 0.
                if (scrollY > 0 && scrollY >= mHeight) {
                    // The parent check makes each move happen once per crossing, not on every
                    // scroll event.
                    if (tabLayout.getParent() != view_parent_fixed_upper) {
                        // A view must be removed from its parent before addView on another, or
                        // Android throws IllegalStateException.
                        view_parent_scrolled.removeView(tabLayout);
                        view_parent_fixed_upper.addView(tabLayout);
                        resetSelectedItem(selectedP, tabLayout);
                    }
                } else {
                    if (tabLayout.getParent() != view_parent_scrolled) {
                        view_parent_fixed_upper.removeView(tabLayout);
                        view_parent_scrolled.addView(tabLayout);
                        resetSelectedItem(selectedP, tabLayout);
                    }
                }
            }
        });
    }

    private static void resetSelectedItem(int selectedP, TabLayout tabLayout) {
        if (tabLayout.getSelectedTabPosition() != selectedP) {
            // Passing true updates the selected tab's text state as well as its indicator.
            tabLayout.setScrollPosition(selectedP, 0f, true);
        }
    }

    /**
     * The result is never null: it is empty when no match is found or no interests come back, and
     * otherwise holds one bean per interest, in the returned order.
     */
    public static List<CommentInfoBean> getComments(String videoName, final List<String> directors, final List<String> actors, final Integer year) {//查询电影评论
        final List<CommentInfoBean> data = new ArrayList<CommentInfoBean>();
        DouBanSdk.DouBanSearch douban = new DouBanSdk.DouBanSearch(videoName, directors, actors, year);
        Boolean matchSuccess = douban.search();
        if (matchSuccess) {
            // Interests are asked for the matched Douban id with the arguments "hot", 0 and 20.
            List<DouBanSdk.Interest> resultData = new DouBanSdk.DouBanInterests(douban.getDouBanId()).interests("hot", 0, 20);
            if (resultData != null) {
                for (DouBanSdk.Interest mInterest : resultData) {
                    CommentInfoBean bean = new CommentInfoBean(
                            mInterest.getName(),
                            mInterest.getValue(),
                            mInterest.getCreate_time(),
                            mInterest.getComment(),
                            mInterest.getVote_count(),
                            mInterest.getAvatar()
                    );
                    data.add(bean);
                }
            }
        }
        return data;
    }
}
