/*
 * Binds each keyword to a row with its 1-based rank, colouring the first three ranks apart from
 * the rest, and forwards taps to one OnItemClickListener. The list is held by reference, not
 * copied, so the owner changes it in place and then calls notifyDataSetChanged. A tap calls the
 * listener three times in a fixed order with the whole list and the index; a long tap passes only
 * the index.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Hot keywords with their rank, the first three ranks highlighted. A tap hands the whole list and
 * the index on: first to fill the input, then to search, then to record the word.
 */
public class HotSearchWordsAdapter extends RecyclerView.Adapter<HotSearchWordsAdapter.HotWordViewHolder> {
    /**
     * Positions 0, 1 and 2, shown as ranks 1 to 3, get the highlight colour.
     */
    private static final int HIGHLIGHTED_RANKS = 3;

    private Context context;
    private List<String> hotKeywords;
    private OnItemClickListener onItemClickListener;

    public HotSearchWordsAdapter(Context context, List<String> hotKeywords) {
        this.context = context;
        this.hotKeywords = hotKeywords;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HotWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_search_word, parent, false);
        return new HotWordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HotWordViewHolder holder, int position) {
        // Position 0 shows "1".
        holder.tv_rank.setText(String.valueOf(position + 1));
        holder.tv_rank.setTextColor(ContextCompat.getColor(context,
                position < HIGHLIGHTED_RANKS ? R.color.search_hot_rank_top : R.color.text_grey));
        holder.tv_word.setText(hotKeywords.get(position));
        // The listener field is read at click time, so a listener set after binding still gets the
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of the bound one because the row may
                // have moved since binding; NO_POSITION, for a row being removed, is ignored.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.setWordToEditext(hotKeywords, index);
                    onItemClickListener.onItemClick(v, hotKeywords, index);
                    onItemClickListener.updateSearchTime(hotKeywords, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returns true even without a listener, so a long press never also fires the
                // click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return hotKeywords == null ? 0 : hotKeywords.size();
    }

    static class HotWordViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rank;
        TextView tv_word;

        HotWordViewHolder(View itemView) {
            super(itemView);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_hot_search_rank);
            tv_word = (TextView) itemView.findViewById(R.id.tv_hot_search_word);
        }
    }

    /**
     * The list arguments are raw Lists; the adapter passes its List of String.
     */
    public interface OnItemClickListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, List hotKeywords, int index);

        void updateSearchTime(List hotKeywords, int index);

        void setWordToEditext(List hotKeywords, int index);
    }
}
