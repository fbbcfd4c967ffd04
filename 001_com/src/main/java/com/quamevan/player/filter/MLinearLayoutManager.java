package com.quamevan.player.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.common.LogUtil;

/**
 * The film lists' layout manager. Their adapter shows a list that FilterListManager fills while
 * loads end; a layout pass that meets the list between a change and its notification gives up
 * that pass instead of crashing, and the notification that follows lays the list out again.
 */
public class MLinearLayoutManager extends LinearLayoutManager {

    public MLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e(e);
        }
    }
}
