/*
 * Turns each entry of the caller's list into the text of a cell and marks the cell at selectItem
 * as selected, which drives the cell's selected-state look. Clicks and long clicks are passed to
 * the listener with the cell's current adapter position; the adapter never moves the selection
 * itself.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.search.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.List;

/**
 * A grid of choices, one of them selected (the first by default). An entry is shown by its name
 * (Category, Region), a Float as a minimum score ("9分以上"), anything else as its text. Each cell
 * carries its position as its tag; a click only reports it, and the caller selects and notifies.
 */
public class SearchByWordsRecyclerViewAdapter extends RecyclerView.Adapter<SearchByWordsRecyclerViewAdapter.OptionViewHolder> {

    private Context context;
    private List<?> data;
    /**
     * An index into data; an index outside the list simply leaves every cell unselected.
     */
    private int selectItem = 0;
    private OnItemClickListener onItemClickListener;

    public SearchByWordsRecyclerViewAdapter(Context context, List<?> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only stores the index; cells already on screen keep their old look until they are bound
     * again.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_words_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {
        // The type checks run in order. An entry that matches none of the named types falls
        // through to String.valueOf, so a null entry shows "null".
        Object item = data.get(position);
        String text;
        if (item instanceof Category) {
            text = ((Category) item).getName();
        } else if (item instanceof Region) {
            text = ((Region) item).getName();
        } else if (item instanceof Float) {
            // The Float is passed as the single argument of the search_score_above format string.
            text = context.getString(R.string.search_score_above, (Float) item);
        } else {
            text = String.valueOf(item);
        }
        holder.tv_option.setText(text);
        holder.tv_option.setSelected(position == selectItem);
        // The tag is the position at bind time; unlike getAdapterPosition, it is not refreshed if
        // rows move without a rebind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click while the holder has no position, such as during its removal.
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
                }
                // Consumes the long press so it is not followed by a click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView tv_option;

        OptionViewHolder(View itemView) {
            super(itemView);
            tv_option = (TextView) itemView.findViewById(R.id.tv_search_words_option);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
