package com.quamevan.player.download;

import com.quamevan.player.paly.download_base.PlayHistoryDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The rows of the play history list.
 */
public class PlayHistoryDatasProvider {
    private final ArrayList<PlayHistoryDB> mDatas = new ArrayList<PlayHistoryDB>();

    /**
     * A row already held (same row id) is not added again, so overlapping loads don't repeat rows.
     */
    public synchronized void addData(PlayHistoryDB data) {
        for (PlayHistoryDB row : mDatas) {
            if (row.mAutoId == data.mAutoId) {
                return;
            }
        }
        mDatas.add(data);
    }

    public synchronized void clearAll() {
        mDatas.clear();
    }

    public synchronized int getCount() {
        return mDatas.size();
    }

    /**
     * Null for a position outside the list.
     */
    public synchronized PlayHistoryDB getRowData(int nPos) {
        return nPos >= 0 && nPos < mDatas.size() ? mDatas.get(nPos) : null;
    }

    /**
     * Removes the rows at the given positions (sorting the caller's list).
     */
    public synchronized void deleteData(ArrayList<Integer> arDeleteIndex) {
        Collections.sort(arDeleteIndex);
        for (int i = arDeleteIndex.size() - 1; i >= 0; i--) {
            int nIndex = arDeleteIndex.get(i);
            if (nIndex >= 0 && nIndex < mDatas.size()) {
                mDatas.remove(nIndex);
            }
        }
    }

    /**
     * Last played first.
     */
    public synchronized void sortDatas() {
        Collections.sort(mDatas, new Comparator<PlayHistoryDB>() {
            @Override
            public int compare(PlayHistoryDB a, PlayHistoryDB b) {
                return a.play_time == b.play_time ? 0 : (a.play_time > b.play_time ? -1 : 1);
            }
        });
    }
}
