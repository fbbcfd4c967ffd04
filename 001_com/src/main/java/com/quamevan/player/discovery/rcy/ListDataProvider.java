package com.quamevan.player.discovery.rcy;

import java.util.List;

/**
 * The data of a ListAdapter, a page at a time, and the list item made of each datum. loadData runs
 * off the main thread.
 *
 * @param <T> the item type
 * @param <D> the data type
 */
public abstract class ListDataProvider<T extends ListItem, D> {

    /**
     * The page of data from start (the count of data loaded so far), at most limit long (0: no
     * limit), following endItem (the last datum loaded, null for the first page); null or empty
     * when there is no more.
     */
    public abstract List<D> loadData(int start, int limit, D endItem);

    public abstract T convert(D data);
}
