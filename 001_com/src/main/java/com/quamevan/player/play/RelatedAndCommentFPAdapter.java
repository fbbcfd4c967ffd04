/*
 * Pages a NestedViewPager in step with a TabLayout: the page count is the tab count, and each
 * page's fragment is chosen by comparing its tab's text with string resources. The related tab
 * gets a VideoPlayRelatedFragment built from film_relay_id, and the comment tab gets a
 * VideoCommentFragment with film_id under "filmId". Any other or untitled tab gets a
 * PlaceholderFragment that shows only the empty-state view. Every fragment receives its position
 * and the pager, so the pager must outlive the fragments it hands out.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.play.widget.NestedViewPager;

public class RelatedAndCommentFPAdapter extends FragmentPagerAdapter {
    private TabLayout tabLayout;
    private String film_relay_id;    // 传入获取相关推荐数据接口参数
    private Long film_id; // 获取评论id参数
    private NestedViewPager viewPager;

    public RelatedAndCommentFPAdapter(FragmentManager supportFragmentManager, TabLayout tabLayout,
                                      NestedViewPager viewPager, String film_relay_id,Long film_id) {
        super(supportFragmentManager);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.film_relay_id = film_relay_id;
        this.film_id = film_id;
    }


    @Override
    public Fragment getItem(int position) {
        // getTabAt gives null for a position with no tab, which leads to the placeholder.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        Fragment ret = null;
        do {
            if (tab == null) {
                break;
            }
            // A null tab text becomes "", which the empty check treats like no title.
            String tabTitle = tab.getText() != null ? tab.getText().toString() : "";
            if (TextUtil.isEmpty(tabTitle)) {
                break;
            }
            // Matching is by displayed text, so renaming the string resources or the tab labels
            // changes which fragment a page gets.
            if (tabTitle.equals(TextUtil.getString(R.string.relate_recommend))) {
                VideoPlayRelatedFragment vprf = VideoPlayRelatedFragment.newInstance(film_relay_id);
                ret = vprf;
                vprf.setViewPaper(position, viewPager);
            } else if(tabTitle.equals(TextUtil.getString(R.string.comment))){
                Bundle bundle=new Bundle();
                // putLong unboxes film_id, so it must be non-null whenever a comment tab exists.
                bundle.putLong("filmId",film_id);
                VideoCommentFragment mVideoCommentFragment=new VideoCommentFragment();
                mVideoCommentFragment.setArguments(bundle);
                mVideoCommentFragment.setVeiwPaper(position, viewPager);
                ret=mVideoCommentFragment;
            }
            break;
        } while (true);
        if (ret != null) {
            return ret;
        }
        // Reached when the tab is missing, untitled or matches neither title.
        return PlaceholderFragment.newPlaceholderFragmentInstance(position, viewPager);
    }

    @Override
    public int getCount() {
        // Tabs must already be added to tabLayout when the pager asks for the count, or no pages
        // appear.
        return tabLayout.getTabCount();
    }

    /**
     * Reuses the comment layout but hides the list and shows the no-data view with a fixed
     * message.
     */
    public static class PlaceholderFragment extends Fragment {

        private NestedViewPager viewPager = null;
        /**
         * Stays -1 until setViewPaper is called.
         */
        private Integer position = -1;
        RecyclerView recyv_comment;
        RelativeLayout view_no_dota;//暂无数据
        TextView tv_no_data;
        public static PlaceholderFragment newPlaceholderFragmentInstance(int position, NestedViewPager viewPager) {
            PlaceholderFragment pf = new PlaceholderFragment();
            pf.setViewPaper(position, viewPager);
            return pf;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_video_comment, container, false);
            recyv_comment = (RecyclerView) view.findViewById(R.id.recyv_comment);
            view_no_dota= (RelativeLayout) view.findViewById(R.id.view_no_dota);
            tv_no_data= (TextView) view.findViewById(R.id.tv_no_data);
            // The no-data template is filled with the generic data string.
            String strNoData = String.format(TextUtil.getString(R.string.no_data_comment),
                                             TextUtil.getString(R.string.data));
            tv_no_data.setText(strNoData);
            recyv_comment.setVisibility(View.GONE);
            view_no_dota.setVisibility(View.VISIBLE);
            // The inflated view is handed to the pager for this position only when a pager was
            // supplied.
            if (viewPager != null) {
                viewPager.setFragmentForPosition(position, view);
            }
            return view;
        }

        public void setViewPaper(int pos, NestedViewPager viewPager) {
            position = pos;
            this.viewPager = viewPager;
        }
    }
}
