/*
 * Picks episodes (stages) of a film: the next or previous episode, the first one to play, a stage
 * found by id or by film and index, and one merged stage per index across sources. The instance
 * part holds a stage list and the selected index, keeping the previous selection, so
 * getNextStage() can step from the current episode. The static helpers read the film database
 * through FilmDBUtil. Channel 3 runs in reverse throughout: "next" means the nearest lower index,
 * merged lists are sorted descending, the first episode is the highest, and display names are
 * formatted from the stage name.
 */
package com.quamevan.player.paly;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.FilmStageDao;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EpisodeUtils {

    /**
     * Set by setFilmStages and read only by the instance getNextStage overloads; selectedIndex is
     * null until setSelectedIndex is first called.
     */
    private List<FilmStage> filmStages;
    private Long selectedIndex;
    private Long lastSelectedIndex;

    /**
     * setSelectedIndex must be called first, because the Long is unboxed for the (List, long)
     * overload and a null selection throws NullPointerException. The direction is taken from the
     * first stage's channel.
     */
    public FilmStage getNextStage() {
        return getNextStage(filmStages, getSelectedIndex());
    }

    /**
     * Here the caller picks the direction instead: channel 3 looks for the nearest lower index.
     */
    public FilmStage getNextStage(Long channel) {
        return getNextStage(filmStages, getSelectedIndex(), channel == 3);
    }

    /**
     * Loads every source's stages for film_id, merges them one per index with filterStage, and
     * finds the next index. If curFilmSource has a stage with that same index, that stage is
     * returned instead, so playback stays on the current source. Returns null when stageIndex is
     * null, the film has no stages, or no further index exists.
     */
    public static FilmStage getNextStage(String film_id, Long stageIndex, Long channel, String curFilmSource) {
        Map<String, List<FilmStage>> classifyStage = getClassifyStage(film_id);
        FilmStage result = null;
        if (stageIndex != null && null != classifyStage && classifyStage.size() != 0) {
            result = getNextStage(filterStage(classifyStage), stageIndex, channel == 3);
        }

        // classifyStage is non-null here, since result can only be set after the earlier null
        // check passed.
        if (result != null && curFilmSource != null && classifyStage.containsKey(curFilmSource)) {
            for (FilmStage stage : classifyStage.get(curFilmSource)) {
                if (stage.getStage_index().equals(result.getStage_index())) {
                    result = stage;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Does a single pass over the list. Forward, it keeps the smallest index above index and
     * returns at once on index+1; backward, it keeps the largest index below index and returns on
     * index-1. Indexes of 0 or less are ignored. Example: indexes [5, 2, 4] with index 2 forward
     * stores 5, skips 2, then 4 replaces it, giving 4; a 3 anywhere would be returned immediately.
     * On equal indexes the earlier stage wins.
     */
    public static FilmStage getNextStage(List<FilmStage> arr, long index, boolean isSmallest) {
        FilmStage result = null;
        long nextIndex = -1;
        for (int i = 0; i < arr.size(); i++) {
            FilmStage temp = arr.get(i);
            long loopIndex = temp.getStage_index();
            if (!isSmallest && loopIndex > index && loopIndex > 0) {
                if (loopIndex == index + 1) {
                    return temp;
                } else if (nextIndex == -1) {
                    nextIndex = loopIndex;
                    result = temp;
                } else if (nextIndex > loopIndex) {
                    nextIndex = loopIndex;
                    result = temp;
                }
            } else if (isSmallest && loopIndex < index && loopIndex > 0) {
                if (loopIndex == (index - 1)) {
                    return temp;
                } else if (nextIndex == -1) {
                    nextIndex = loopIndex;
                    result = temp;
                } else if (nextIndex < loopIndex) {
                    nextIndex = loopIndex;
                    result = temp;
                }
            }
        }
        return result;
    }

    /**
     * The direction comes from the first element's film channel; an empty list counts as forward
     * and yields null.
     */
    public static FilmStage getNextStage(List<FilmStage> arr, long index) {
        boolean isSmallest = arr.size() > 0 && arr.get(0).getFilmMain().getChannel_id() == 3;
        return getNextStage(arr, index, isSmallest);
    }

    public Long getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Synchronized so the old value moves to lastSelectedIndex and the new one is stored together;
     * getSelectedIndex itself is not synchronized.
     */
    public synchronized void setSelectedIndex(long selectedIndex) {
        this.lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
    }

    @Nullable
    public static FilmStage findOptimized(final Context context, String priorFilmId, boolean isMin, Long priorFilmStageId, Long index) {
        FilmStage selected = null;
        if (priorFilmStageId != null) {
            List<FilmStage> stageList = FilmDBUtil.getFilmStage(context, priorFilmStageId, null, null);
            if (stageList != null && stageList.size() > 0) return stageList.get(0);
        }
        if (priorFilmId != null && index != null) {
            List<FilmStage> stageList = FilmDBUtil.getFilmStage(context, null, priorFilmId, index);
            stageList = filterStage(FilmDBUtil.classifyStages(stageList));
            if (stageList != null && stageList.size() > 0) return stageList.get(0);
        }
        if (priorFilmId != null) {
            List<FilmStage> stageList = filterStage(getClassifyStage(priorFilmId));
            if (stageList != null && stageList.size() > 0) {
                selected = stageList.get(0);
                if (isMin) {
                    for (FilmStage st : stageList) {
                        if (st.getStage_index() < selected.getStage_index()) {
                            selected = st;
                        }
                    }

                } else {
                    for (FilmStage st : stageList) {
                        if (st.getStage_index() > selected.getStage_index()) {
                            selected = st;
                        }
                    }
                }
            }
        }
        return selected;
    }

    /**
     * A simpler lookup with no merge across sources: it queries the stage table by id when one is
     * given, else by film id and index, and returns the first row or null.
     */
    public static FilmStage findOptimized(final Context context, String priorFilmId, Long priorFilmStageId, Long index) {
        FilmStage selected = null;
        List<FilmStage> stageList = null;
        if (priorFilmStageId != null) {
            stageList = FilmDBUtil.getSession(context).getFilmStageDao().queryBuilder().where(FilmStageDao.Properties.Id.eq(priorFilmStageId)).build().list();
        } else {
            stageList = FilmDBUtil.getFilmStage(context, null, priorFilmId, index);
        }
        if (stageList.size() > 0) {
            selected = stageList.get(0);
        }
        return selected;
    }

    /**
     * 从一集剧集数据中选择 index 最合适的
     *
     * @param prioritySmall true 选最小
     */
    public static FilmStage findFirstStage(@NonNull List<FilmStage> stages, boolean prioritySmall) {
        FilmStage selectedStage = null;
        if (stages.size() > 0) {
            selectedStage = stages.get(0);
            for (FilmStage st : stages) {
                if (prioritySmall) {
                    if (selectedStage.getStage_index().equals(st.getStage_index())) {
                        if (st.getFilmMain().getSource_flag() != 1) {
                            selectedStage = st;
                        }
                    } else if (selectedStage.getStage_index() > st.getStage_index()) {
                        selectedStage = st;
                    }
                } else {
                    if (selectedStage.getStage_index().equals(st.getStage_index())) {
                        if (st.getFilmMain().getSource_flag() != 1) {
                            selectedStage = st;
                        }
                    } else if (selectedStage.getStage_index() < st.getStage_index()) {
                        selectedStage = st;
                    }
                }
            }
        }
        return selectedStage;
    }

    /**
     * 按来源分类的剧集
     */
    public static Map<String, List<FilmStage>> getClassifyStage(String film_id) {
        return FilmDBUtil.getClassifyStage(UtilBase.getAppContext(), film_id);
    }

    /**
     * Merges the per-source lists into one stage per index. On a clash, the stage whose source
     * comes earlier in the plugin origin order is kept. indexOf gives -1 for a source not in that
     * order, so such a source ranks ahead of listed ones, and a tie keeps the stage already
     * stored. channel_id is taken from the last stage visited. The result is ascending by index,
     * or descending for channel 3, and an empty map gives an empty list.
     */
    public static List<FilmStage> filterStage(Map<String, List<FilmStage>> map) {
        TreeMap<Long, FilmStage> arr = new TreeMap<>();
        Object[] objs = PluginMidWareManager.Companion.getOriginOrder();
        List<String> origins = new ArrayList<>();
        if (objs != null) {
            for (Object obj : objs) {
                origins.add(obj.toString());
            }
        }
        long channel_id = -1;
        for (List<FilmStage> arr1 : map.values()) {
            for (FilmStage s2 : arr1) {
                FilmStage s1 = arr.get(s2.getStage_index());
                channel_id = s2.getFilmMain().getChannel_id();
                if (s1 != null) {
                    int index1 = origins.indexOf(s1.getFilmMain().getSource());
                    int index2 = origins.indexOf(s2.getFilmMain().getSource());
                    if (index2 < index1) {
                        arr.put(s1.getStage_index(), s2);
                    } else {
                        arr.put(s2.getStage_index(), s1);
                    }
                } else {
                    arr.put(s2.getStage_index(), s2);
                }
            }
        }
        Set<Long> stageIndexs;
        if (channel_id == 3) {
            stageIndexs = arr.descendingKeySet();
        } else {
            stageIndexs = arr.keySet();
        }
        List<FilmStage> res = new ArrayList<>();
        for (long index : stageIndexs) {
            res.add(arr.get(index));
        }
        return res;
    }


    /**
     * The comparison starts from 0, not from the first stage, so the result is the first stage
     * holding the largest positive index. If no index is positive, the first stage is returned.
     * Example: [3, 7, 7] gives the first 7. A null or empty list gives null.
     */
    public static FilmStage getMaxStage(List<FilmStage> stages) {
        FilmStage result = null;
        if (stages != null && stages.size() != 0) {
            result = stages.get(0);
            long index = 0;
            for (FilmStage st : stages) {
                if (st.getStage_index() > index) {
                    index = st.getStage_index();
                    result = st;
                }
            }
        }
        return result;
    }

    /**
     * The list must be non-empty, since element 0 is read before the loop. On ties the earliest
     * stage is kept.
     */
    public static FilmStage getMinStage(List<FilmStage> stages) {
        long index = stages.get(0).getStage_index();
        FilmStage result = stages.get(0);
        for (FilmStage st : stages) {
            if (st.getStage_index() < index) {
                index = st.getStage_index();
                result = st;
            }
        }
        return result;
    }

    // 频道 3 取最大 stage，其余取最小 stage
    public static FilmStage getFirstPlayStage(FilmMain fm, List<FilmStage> filmStages) {
        if (fm.getChannel_id() == 3) {
            return getMaxStage(filmStages);
        } else {
            return getMinStage(filmStages);
        }
    }

    public void setFilmStages(List<FilmStage> filmStages) {
        this.filmStages = filmStages;
    }

    /**
     * Outside channel 3 only the index is shown, e.g. 12 gives "12". A null mStageIndex goes
     * through String.valueOf(Object) and gives "null".
     */
    public static String getStageDisplayName(long channelID, String filmStageName, Long mStageIndex) {
        String result = filmStageName;
        if (channelID == 3) {
            result = TextUtil.formatStageDateName(filmStageName);
        } else {
            result = String.valueOf(mStageIndex);
        }
        return result;
    }

    /**
     * The selection before the latest setSelectedIndex; it stays null until setSelectedIndex has
     * been called twice.
     */
    public Long getLastSelectedIndex() {
        return lastSelectedIndex;
    }
}
