/*
 * Chooses and orders film sources by the source order returned from
 * PluginMidWareManager.Companion.getOriginOrder(). Each lookup keys the given items by the source
 * string from FilmMain.getSource(). It then walks the order array and takes the first key that
 * matches, or, when sorting, every match in order followed by the rest. When the order array is
 * null, lookups return null and sorting hands back the input list untouched. The instance also
 * holds a source list and a play id for callers, though the lookup methods work only on their
 * arguments.
 */
package com.quamevan.player.play;

import android.support.annotation.Nullable;

import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OriginOperator {

    private List<FilmDBUtil.SourceInfo> _sourceInfoList = new ArrayList<>();
    private String[] _orderList = new String[]{
            "芒果",
            "哔哩哔哩",
            "搜狐",
            "优酷",
            "骑士电影",
            "看看屋",
            "馍馍电影",
            "电影港",
            "片搜网",
            "哔嘀影视",
            "腾讯",
            "爱奇艺",
            "土豆",
            "百事通",
    };
    private int playId;
    private LinkedHashMap<String, FilmDBUtil.SourceInfo> cachedSortedSourceInfo
            = new LinkedHashMap<String, FilmDBUtil.SourceInfo>();

    public OriginOperator() {

    }

    public void setOrigins(List<FilmDBUtil.SourceInfo> sourceInfoList) {
        this._sourceInfoList = sourceInfoList;
    }

    public List<FilmDBUtil.SourceInfo> getSourceInfoList() {
        return this._sourceInfoList;
    }

    /**
     * Returns the first source in the plug-in order that is not in usedSources; for example, order
     * [A, B, C], sources B and C, used {B} gives C. Sources missing from the order are never
     * returned, so the result is null once every ordered source is used.
     */
    @Nullable
    public FilmDBUtil.SourceInfo getNextOrigin(Set<String> usedSources, List<FilmDBUtil.SourceInfo> sourceInfoList) {
        FilmDBUtil.SourceInfo ret = null;
        final Map<String, FilmDBUtil.SourceInfo> sourceInfoMap = new HashMap<>();
        Object[] originOrderArr = PluginMidWareManager.Companion.getOriginOrder();
        // The do/while(true) runs once; each break just skips to the null return.
        do {
            if (originOrderArr == null) {
                break;
            }
            for (FilmDBUtil.SourceInfo sourceInfo : sourceInfoList) {
                // When two entries share a source, the later one replaces the earlier in the map.
                sourceInfoMap.put(sourceInfo.getFilmMain().getSource(), sourceInfo);
            }

            for (String source : usedSources) {
                sourceInfoMap.remove(source);
            }

            for (Object originStr : originOrderArr) {
                if (sourceInfoMap.containsKey(originStr.toString())) {
                    return sourceInfoMap.get(originStr.toString());
                }
            }
            break;
        } while (true);
        return ret;
    }

    /**
     * Picks the FilmMain whose source comes earliest in the plug-in order; for example, order [A,
     * B] with sources B and A picks A. The result is null when the order is null, the list is
     * empty or no source matches.
     */
    @Nullable
    public static FilmMain getPriorOrigin(List<FilmMain> filmMains) {
        FilmMain fm = null;

        LinkedHashMap<String, FilmMain> unOrderedSources = new LinkedHashMap<String, FilmMain>();
        Object[] originOrderArr = PluginMidWareManager.Companion.getOriginOrder();
        do {
            if (originOrderArr == null) {
                break;
            }

            for (FilmMain fillM : filmMains) {
                // A repeated source keeps its last FilmMain.
                unOrderedSources.put(fillM.getSource(), fillM);
            }

            for (Object originStr : originOrderArr) {
                if (unOrderedSources.containsKey(originStr.toString())) {
                    fm = unOrderedSources.get(originStr.toString());
                    break;
                }
            }

            break;
        } while (true);

        return fm;
    }

    /**
     * The episode of the source that comes first in the plug-in's order, among the same episode
     * of different sources; null when no source is in the order.
     */
    @Nullable
    public static FilmStage getPriorOriginStage(List<FilmStage> filmStages) {
        Object[] originOrderArr = PluginMidWareManager.Companion.getOriginOrder();
        if (originOrderArr == null) {
            return null;
        }
        Map<String, FilmStage> stagesBySource = new HashMap<>();
        for (FilmStage stage : filmStages) {
            // Stages sharing a source collapse to the last one in the list.
            stagesBySource.put(stage.getFilmMain().getSource(), stage);
        }
        for (Object originStr : originOrderArr) {
            if (stagesBySource.containsKey(originStr.toString())) {
                return stagesBySource.get(originStr.toString());
            }
        }
        return null;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    /**
     * Returns a new list with ordered sources first and the rest after; for example, order [B, A]
     * and sources [A, C, B] gives [B, A, C]. Entries with the same source collapse to one.
     */
    public static List<FilmDBUtil.SourceInfo> getSortedOrigins(List<FilmDBUtil.SourceInfo> origins) {
        Object[] originOrderArr = PluginMidWareManager.Companion.getOriginOrder();
        do {
            if (originOrderArr != null) {
                Map<String, FilmDBUtil.SourceInfo> unorderedOrigins = new HashMap<>();
                List<FilmDBUtil.SourceInfo> orderedOrigins = new ArrayList<>();
                for (FilmDBUtil.SourceInfo origin : origins) {
                    unorderedOrigins.put(origin.getFilmMain().getSource(), origin);
                }
                for (Object originStr : originOrderArr) {
                    if (unorderedOrigins.containsKey(originStr.toString())) {
                        orderedOrigins.add(unorderedOrigins.get(originStr.toString()));
                        // Removing the match keeps it from being appended a second time by addAll
                        // below.
                        unorderedOrigins.remove(originStr.toString());
                    }
                }
                // Sources outside the order are appended in HashMap iteration order, which is not
                // the input order.
                orderedOrigins.addAll(unorderedOrigins.values());
                origins = orderedOrigins;
            }
            break;
        } while (true);
        return origins;
    }
}
