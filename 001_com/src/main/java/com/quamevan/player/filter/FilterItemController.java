package com.quamevan.player.filter;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Lets a screen show the film rows of a FilteredFilmListAdapter its own way: its layout, its view
 * lookup and its binding. The adapter asks newInstance for one controller per row view.
 */
public interface FilterItemController {

    /**
     * The row layout; 0 or less keeps the adapter's own.
     */
    int getLayoutId();

    FilterItemController newInstance();

    void bindView(View itemView);

    void update(Context context, List<Object> data, int position,
                FilteredFilmListAdapter.OnItemClickListener onItemClickListener);

    void setActivity(Context activity);

    /**
     * Which columns the rows need, by name, for the queries that fill the list; null for all.
     */
    Map<String, Boolean> getDisplayStateMap();
}
