package com.quamevan.player.discovery.rcy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the rows of a ListAdapter for items of type T.
 */
public abstract class ItemPresenter<T extends ListItem> {
    protected final RecyclerView recyclerView;

    public ItemPresenter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Ids of the row's child views that the holder looks up once (ItemViewHolder.getView); null for
     * none.
     */
    public abstract Integer[] getViewIds();

    public abstract int getLayoutId(int viewType);

    public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ItemViewHolder(view, getViewIds());
    }

    /**
     * Fills the row: an item that is a BindableItem shows itself.
     */
    public void update(ItemViewHolder holder, T data) {
        if (holder != null && data instanceof BindableItem) {
            ((BindableItem) data).bindView(holder.itemView);
        }
    }
}
