/*
 * Splits a stage list into pages of columnLimit times rowLimit stages and shows one tab per page.
 * It keeps TabLayout and ViewPager in step both ways: a selected tab sets the pager's current
 * item, and a selected page selects its tab and rebinds that page. Selection state lives in an
 * EpisodeUtils instance holding the selected and last selected index, in selectedIndexSet for
 * extra marked stages, and in radioButtonMap keyed by stage index. initEpisodesView must run
 * before the other methods, since it assigns the views and the EpisodeUtils they use, and each
 * call resets these caches.
 */
package com.quamevan.player.play;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class EpisodeManager implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    EpisodeUtils episodeUtils;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int columnLimit;
    private int rowLimit;

    private List<FilmStage> filmStages;
    private List<RecyclerView> stageRangeViews;
    /**
     * Holds subList views of filmStages, one per tab, which stay valid only while filmStages is
     * not structurally modified.
     */
    private List<List<FilmStage>> rangeStageList = new ArrayList<>();

    /**
     * A sorted, thread-safe set of stage indices that EpisodeListAdapter also binds as checked.
     */
    private Set<Long> selectedIndexSet = new ConcurrentSkipListSet<>();

    private Long lastTab;

    private Long channelID;

    EpisodeManager() {
    }

    /**
     * Sets only the cached checked flag of the next stage's StageButtonInfo, no button, and does
     * nothing when the next stage is null or not in the map.
     */
    void nextStage() {
        LogUtil.d("Get next stage to play");
        FilmStage nextFilmStage = episodeUtils.getNextStage();
        if (nextFilmStage != null && radioButtonMap.containsKey(Integer.valueOf(nextFilmStage.getStage_index().intValue()))) {
            radioButtonMap.get(Integer.valueOf(nextFilmStage.getStage_index().intValue())).setChecked(true);
        }
    }

    /**
     * Keys are stage indices narrowed with intValue, the same conversion every lookup uses, and
     * adding an index again replaces its entry.
     */
    private Map<Integer, EpisodeListAdapter.StageButtonInfo> radioButtonMap = new ConcurrentHashMap<>();

    void addStageInfo(FilmStage filmStage, boolean isChecked) {
        radioButtonMap.put(Integer.valueOf(filmStage.getStage_index().intValue()),
                new EpisodeListAdapter.StageButtonInfo(filmStage, isChecked));
    }

    void addRadioButton(FilmStage filmStage, RadioButton radioButton) {
        addStageInfo(filmStage, radioButton.isChecked());
    }

    void notifyDataSetChange() {
        notifyDataSetChange(false);
    }

    /**
     * Refreshes only the page currently shown, and does nothing when the adapter is null or
     * another type, as after an empty initEpisodesView.
     */
    void notifyDataSetChange(boolean isSingleSelected) {
        if (viewPager.getAdapter() instanceof EpisodeFPAdapter) {
            // update one page
            ((EpisodeFPAdapter) viewPager.getAdapter()).notifyDataSetChanged(viewPager.getCurrentItem());
        }
    }


    /**
     * An itemLayout of -1 makes EpisodeListAdapter fall back to its default cell layout.
     */
    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages, FilmStage tobePlayStage,
                                 TabLayout episode_pages_layout, CanWrapContentViewPaper episodeViewPaper,
                                 CompoundButton.OnCheckedChangeListener stageCheckedChangeListener) {
        initEpisodesView(rowLimit, filmStages, tobePlayStage, episode_pages_layout, episodeViewPaper, stageCheckedChangeListener, -1);
    }

    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages, FilmStage tobePlayStage,
                                 TabLayout episode_pages_layout, CanWrapContentViewPaper episodeViewPaper,
                                 CompoundButton.OnCheckedChangeListener stageCheckedChangeListener, int itemLayout) {
        initEpisodesView(rowLimit, filmStages, tobePlayStage, episode_pages_layout, episodeViewPaper,
                stageCheckedChangeListener, itemLayout, null);
    }

    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages, FilmStage tobePlayStage,
                                 TabLayout episode_pages_layout, CanWrapContentViewPaper episodeViewPaper,
                                 CompoundButton.OnCheckedChangeListener stageCheckedChangeListener, int itemLayout,
                                 Integer scrollToStageIndex) {
        this.rowLimit = rowLimit;
        this.tabLayout = episode_pages_layout;
        this.viewPager = episodeViewPaper;
        stageRangeViews = Collections.synchronizedList(new ArrayList<RecyclerView>());

        this.rangeStageList.clear();
        radioButtonMap.clear();
        clearSelectedIndexCache();

        this.filmStages = filmStages;
        episodeUtils = new EpisodeUtils();
        episodeUtils.setFilmStages(filmStages);

        columnLimit = 5;
        // For a null or empty list the tabs and adapter are cleared and the method returns early,
        // with viewPager and tabLayout already assigned to the new views.
        if (filmStages == null || filmStages.size() <= 0) {
            episode_pages_layout.removeAllTabs();
            episodeViewPaper.setAdapter(null);
            return;
        } else if (filmStages != null) {
            FilmStage firstStage = filmStages.get(0);
            channelID = firstStage.getFilmMain().getChannel_id();
            if (firstStage.getFilmMain().getChannel_id() == 3) { // 频道3每行显示4个
                columnLimit = 4;
            }
        }

        if (tobePlayStage != null) {
            episodeUtils.setSelectedIndex(tobePlayStage.getStage_index().intValue());
        }

        episode_pages_layout.removeAllTabs();
        // Removing the listeners before tabs are re-added keeps the first addTab, which selects
        // that tab, from reaching onTabSelected, and re-adding them afterwards keeps one
        // registration across repeated calls.
        episode_pages_layout.removeOnTabSelectedListener(this);
        episodeViewPaper.removeOnPageChangeListener(this);

        Long selectedIndex = episodeUtils.getSelectedIndex();
        // The step is columnLimit * rowLimit, so rowLimit must be positive or i never advances.
        // For example, 23 stages with 5 columns and 2 rows give nLastStagePos 9, 19 and 22 and the
        // sublists [0,10), [10,20) and [20,23).
        for (int i = 0; i < filmStages.size(); i += columnLimit * rowLimit) {
            TabLayout.Tab tab = episode_pages_layout.newTab();

            int nLastStagePos = Math.min(filmStages.size(), i + columnLimit * rowLimit) - 1;
            // Channel 3 tabs show the formatted names of a page's first and last stage, and other
            // channels show stage indices such as 1-10.
            if (filmStages.get(0).getFilmMain().getChannel_id() == 3) {
                tab.setText(TextUtil.formatStageDateName(filmStages.get(i).getName()) + "-" +
                        TextUtil.formatStageDateName(filmStages.get(nLastStagePos).getName()));
            } else {
                tab.setText(String.valueOf(filmStages.get(i).getStage_index() + "-" +
                        filmStages.get(nLastStagePos).getStage_index()));
            }

            // Each page gets its tab, its subList and a cache entry for its first stage, which is
            // checked only when that index equals the selected one.
            episode_pages_layout.addTab(tab);
            // 加入一堆选集
            rangeStageList.add(filmStages.subList(i, nLastStagePos + 1));

            // 保存缓存，方便后续操作
            addStageInfo(filmStages.get(i), selectedIndex != null && filmStages.get(i).getStage_index().equals(selectedIndex));
        }
        episode_pages_layout.addOnTabSelectedListener(this);

        // The page count is the tab count just built, so pages and tabs match one to one.
        episodeViewPaper.setAdapter(new EpisodeFPAdapter(this, episode_pages_layout.getTabCount(), columnLimit,
                itemLayout, rangeStageList, stageCheckedChangeListener));
        episodeViewPaper.addOnPageChangeListener(this);

        episodeViewPaper.getAdapter().notifyDataSetChanged();
        episodeViewPaper.requestLayout();

        if (tobePlayStage != null) {
            selectedIndexTab(tobePlayStage.getStage_index());
        } else if (scrollToStageIndex != null) {
            // 首先定位并移动到相应范围的tab
            selectedIndexTab(scrollToStageIndex.intValue());
        }
    }

    /**
     * Returns the page whose index range holds playingIndex, or -1. firstStage holds a page's last
     * element and lastStage its first, so both orders work: a page of 10 down to 1 gives
     * stageDirect 9 and matches 1 to 10, while 1 up to 10 gives -9 and takes the other branch.
     * There is no break, so with overlapping ranges the last match wins.
     */
    public int findSelectedIndexTab(long playingIndex) {
        int nTabPos = -1;
        for (int i = 0; i < rangeStageList.size(); i++) {
            List<FilmStage> rcStageList = rangeStageList.get(i);
            FilmStage firstStage = rcStageList.get(rcStageList.size() - 1);
            FilmStage lastStage = rcStageList.get(0);

            long stageDirect = lastStage.getStage_index() - firstStage.getStage_index();
            if (stageDirect >= 0) {
                if (playingIndex >= firstStage.getStage_index()
                        && playingIndex <= lastStage.getStage_index()) {
                    nTabPos = i;
                }
            } else {
                if (playingIndex <= firstStage.getStage_index()
                        && playingIndex >= lastStage.getStage_index()) {
                    nTabPos = i;
                }
            }
        }
        return nTabPos;
    }

    /**
     * When the pager has not reached the target page yet, the check is repeated once after 200 ms
     * on a Handler of the calling thread, which therefore needs a Looper. For -1, selectedTab does
     * nothing, because getTabAt returns null.
     */
    public void selectedIndexTab(long playingIndex) {
        // select when inited
        int nTabPos = findSelectedIndexTab(playingIndex);

        if (nTabPos >= 0) {
            selectedTab(nTabPos);
        }

        // 如果移动两个tab范围，再验证一下
        if (nTabPos != viewPager.getCurrentItem()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nTabPos != viewPager.getCurrentItem()) {
                        selectedTab(nTabPos);
                    }
                }
            }, 200);
        }
    }

    public void selectedTab(int nPos) {
        if (tabLayout.getTabCount() > nPos) {
            TabLayout.Tab tb = tabLayout.getTabAt(nPos);
            if (tb != null) {
                tb.select();
                tabLayout.setScrollPosition(nPos, 0, true);
            }
        }
    }

    public void addSelectStage(long missingSeriesIndex) {
        selectedIndexSet.add(missingSeriesIndex);
    }

    public boolean isSelectedStage(long missingSeriesIndex) {
        return selectedIndexSet.contains(missingSeriesIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab selectedTab = tabLayout.getTabAt(position);
        // The isSelected check skips reselecting when the page change came from a tab. The cast
        // below assumes the pager holds an EpisodeFPAdapter.
        if (selectedTab != null && !selectedTab.isSelected()) {
            selectedTab.select();
        }
        ((EpisodeFPAdapter) viewPager.getAdapter()).notifyDataSetChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void clearSelectedIndexCache() {
        selectedIndexSet.clear();
    }

    /**
     * filmStages is the caller's list stored without copying, so it is emptied too, which
     * invalidates the subLists dropped at the end.
     */
    public void clearCache() {
        radioButtonMap.clear();
        filmStages.clear();
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        tabLayout.removeAllTabs();
        stageRangeViews.clear();
        rangeStageList.clear();
    }

    public void setSelectedIndex(int nSelectedIndex) {
        episodeUtils.setSelectedIndex(nSelectedIndex);
    }

    /**
     * Finds the page and in-page position of the last selected stage and rebinds only that cell.
     * The last selected index is unboxed to long, so it must not be null. With no matching page
     * both positions stay -1, and the refresh finds no tracked view.
     */
    public void uncheckLast() {
        int stagePosInRcy = -1;
        Long lastSelectedIndex = episodeUtils.getLastSelectedIndex();
        int tabPos = findSelectedIndexTab(lastSelectedIndex);
        if (tabPos >= 0 && rangeStageList.size() > tabPos) {
            List<FilmStage> filmStageList = rangeStageList.get(tabPos);
            for (int i = 0; i < filmStageList.size(); i++) {
                if (filmStageList.get(i).getStage_index().equals(lastSelectedIndex)) {
                    stagePosInRcy = i;
                }
            }
        }

        if (viewPager.getAdapter() instanceof EpisodeFPAdapter) {
            EpisodeFPAdapter episodeFPAdapter = (EpisodeFPAdapter) viewPager.getAdapter();

            if (tabPos < episodeFPAdapter.getCount()) {
                // update one page
                ((EpisodeFPAdapter) viewPager.getAdapter()).notifyDataSetChanged(tabPos, stagePosInRcy);
            }
        }
    }

    public FilmStage getMaxStage() {
        return EpisodeUtils.getMaxStage(filmStages);
    }

    public Long getSelectedIndex() {
        return episodeUtils.getSelectedIndex();
    }

    public List<FilmStage> getFilmStages() {
        return filmStages;
    }

    /**
     * channelID comes from the first stage of the last non-empty initEpisodesView call.
     */
    public FilmStage getNextStage() {
        return episodeUtils.getNextStage(channelID);
    }

}
