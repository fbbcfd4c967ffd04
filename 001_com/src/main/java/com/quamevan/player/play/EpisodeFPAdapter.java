/*
 * Turns a list of stage groups into ViewPager pages, each a RecyclerView grid of columnLimit
 * columns backed by an EpisodeListAdapter for its group. instantiateItem records each live page's
 * RecyclerView by position in a SparseArray of weak references, and destroyItem drops it again.
 * The notifyDataSetChanged overloads use that record to refresh one page or one cell without
 * owning the views. The page count is set apart from the group list, so every position the pager
 * requests must be a valid index into filmStageList.
 */
package com.quamevan.player.play;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.altevia.player.db.film.bean.FilmStage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpisodeFPAdapter extends PagerAdapter {

    private List<List<FilmStage>> filmStageList = new ArrayList<>();

    // count就是有多少堆选集
    int count;
    // 每行显示多少列
    private int columnLimit = 5;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private EpisodeManager episodeManager;

    private int itemLayout;

    EpisodeFPAdapter(EpisodeManager episodeManager, int countRangeCount, int columnLimit, int itemLayout,
                     List<List<FilmStage>> filmStageList,
                     CompoundButton.OnCheckedChangeListener stageCheckedChangeListener) {
        this.count = countRangeCount;
        this.filmStageList = filmStageList;
        this.columnLimit = columnLimit;
        this.onCheckedChangeListener = stageCheckedChangeListener;

        this.itemLayout = itemLayout;

        this.episodeManager = episodeManager;
    }

    public void setCount(int count) {
        this.count = count;
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // item布局管理也方便设置其他属性，例如设置布局的和监听
        GridLayoutManager gridLayoutManager = new GridLayoutManager(container.getContext(), columnLimit);
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        View view = layoutInflater.inflate(R.layout.fragment_episode_list, null);
        container.addView(view);

        // adapter
        EpisodeListAdapter episodeListAdapter = new EpisodeListAdapter(filmStageList.get(position), onCheckedChangeListener, episodeManager, itemLayout);

        RecyclerView sampleLL = (RecyclerView) view.findViewById(R.id.list);
        sampleLL.setNestedScrollingEnabled(false);
        sampleLL.setLayoutManager(gridLayoutManager);
        sampleLL.setAdapter(episodeListAdapter);
        sampleLL.getAdapter().notifyDataSetChanged();
        // The RecyclerView's id is replaced by the page position after setup, so R.id.list no
        // longer finds it.
        sampleLL.setId(position);

        // Keyed by position, a later instantiation of the same position replaces the entry, and
        // the weak reference leaves ownership of the view with the pager.
        stageRangeViews.append(position, new WeakReference<>(sampleLL));

        // 刚进入选集页面弹出时，有些item还未加入viewPager，需要给弹出了的view刷新一下
        for (int i = 0; i < stageRangeViews.size(); i++) {
            WeakReference<RecyclerView> rcySelectedRangeView = stageRangeViews.valueAt(i);
            if (rcySelectedRangeView != null && rcySelectedRangeView.get() != null) {
                // Each tracked page rebinds, so its cells re-read the selection state from
                // EpisodeManager while binding.
                rcySelectedRangeView.get().getAdapter().notifyDataSetChanged();
            }
        }
        return view;
    }

    private SparseArray<WeakReference<RecyclerView>> stageRangeViews = new SparseArray<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            // Without the entry, later refresh calls for this position do nothing until the page
            // is instantiated again.
            stageRangeViews.remove(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    /**
     * Rebinds every cell of one page, and is a no-op when that page is not instantiated or its
     * RecyclerView has been collected.
     */
    public void notifyDataSetChanged(int position) {
        WeakReference<RecyclerView> rcySelectedRangeView = stageRangeViews.get(position);
        if (rcySelectedRangeView != null && rcySelectedRangeView.get() != null) {
            rcySelectedRangeView.get().getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only the cell at stagePosInRcy within the given page, as EpisodeManager.uncheckLast
     * does for the previously selected stage.
     */
    public void notifyDataSetChanged(int position, int stagePosInRcy) {
        WeakReference<RecyclerView> rcySelectedRangeView = stageRangeViews.get(position);
        if (rcySelectedRangeView != null && rcySelectedRangeView.get() != null) {
            rcySelectedRangeView.get().getAdapter().notifyItemChanged(stagePosInRcy);
        }
    }
}
