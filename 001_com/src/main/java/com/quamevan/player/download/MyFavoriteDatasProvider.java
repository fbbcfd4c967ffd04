package com.quamevan.player.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The rows of the favourites list.
 */
public class MyFavoriteDatasProvider {
    private final ArrayList<MyFavoriteDB> mDatas = new ArrayList<MyFavoriteDB>();

    /**
     * A row already held (same row id) is not added again, so overlapping loads don't repeat rows.
     */
    public synchronized void addData(MyFavoriteDB data) {
        for (MyFavoriteDB row : mDatas) {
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
    public synchronized MyFavoriteDB getRowData(int nPos) {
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
     * Newest favourite first.
     */
    public synchronized void sortDatas() {
        Collections.sort(mDatas, new Comparator<MyFavoriteDB>() {
            @Override
            public int compare(MyFavoriteDB a, MyFavoriteDB b) {
                long nTimeA = a.mFavoriteBase.mCreateTime == null ? 0 : a.mFavoriteBase.mCreateTime;
                long nTimeB = b.mFavoriteBase.mCreateTime == null ? 0 : b.mFavoriteBase.mCreateTime;
                return nTimeA == nTimeB ? 0 : (nTimeA > nTimeB ? -1 : 1);
            }
        });
    }
}
