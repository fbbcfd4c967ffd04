/*
 * Fills a channel's grid with its categories, one cell per Category showing its name. Taps and
 * long presses go to a single OnItemClickListener, which gets the cell's adapter position. The
 * list is kept as the reference the caller passed in, so changes to it show only after the adapter
 * is notified.
 */
package com.quamevan.player.filter.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.filter.R;
import com.altevia.player.db.film.bean.Category;

import java.util.List;

/**
 * Description: 频道列表中一个频道的分类格子
 */
public class ChannelRecyclerViewAdapter extends RecyclerView.Adapter<ChannelRecyclerViewAdapter.CategoryViewHolder> {

    private Context context;
    private List<Category> categories;
    /**
     * This listener is optional. While it is null, taps are ignored and long presses are not
     * consumed.
     */
    private OnItemClickListener onItemClickListener;

    public ChannelRecyclerViewAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        holder.name.setText(categories.get(position).getName());
        // Each bind sets new listeners on the holder's view, replacing the ones from its previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after the list changed.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning true consumes the long press; returning false when no listener or
                    // no position is available lets the view handle it as usual.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells.
        return categories == null ? 0 : categories.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_channel_category);
        }
    }
}
