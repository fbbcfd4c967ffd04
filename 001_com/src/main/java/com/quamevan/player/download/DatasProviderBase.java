package com.quamevan.player.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The rows of a list screen: each row once (by its row id), newest first after sortDatas.
 */
public abstract class DatasProviderBase<T> {
    private final ArrayList<T> mDatas = new ArrayList<T>();

    /** The row's id in its table. */
    protected abstract long rowId(T row);

    /** The row's time, which sortDatas puts the newest of first. */
    protected abstract long rowTime(T row);

    /**
     * A row already held (same row id) is not added again, so overlapping loads don't repeat rows.
     */
    public synchronized void addData(T data) {
        for (T row : mDatas) {
            if (rowId(row) == rowId(data)) {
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
    public synchronized T getRowData(int nPos) {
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

    public synchronized void sortDatas() {
        Collections.sort(mDatas, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                long nTimeA = rowTime(a);
                long nTimeB = rowTime(b);
                return nTimeA == nTimeB ? 0 : (nTimeA > nTimeB ? -1 : 1);
            }
        });
    }
}
