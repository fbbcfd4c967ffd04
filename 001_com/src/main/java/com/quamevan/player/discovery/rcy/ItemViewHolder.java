package com.quamevan.player.discovery.rcy;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A row of a ListAdapter. The child views named by the presenter's getViewIds are looked up once.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView, Integer[] viewIds) {
        super(itemView);
        if (viewIds != null) {
            for (Integer id : viewIds) {
                views.put(id, itemView.findViewById(id));
            }
        }
    }

    /**
     * A child view named by the presenter's getViewIds, or null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) views.get(id);
    }
}
