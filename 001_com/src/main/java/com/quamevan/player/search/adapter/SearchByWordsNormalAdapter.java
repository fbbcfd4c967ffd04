/*
 * Binds each word from the caller's list to an inflated row. Clicks on the row, long clicks, and
 * clicks on the delete icon all go to one listener, with the row's current adapter position. The
 * adapter changes nothing itself: removing a word after a delete click and notifying is left to
 * the listener.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.search.R;

import java.util.List;

/**
 * One row per search word, with a delete button unless hideDelete is set. The list is the
 * caller's own and is read as it is at each bind, so the caller notifies after changing it.
 */
public class SearchByWordsNormalAdapter extends RecyclerView.Adapter<SearchByWordsNormalAdapter.WordViewHolder> {

    private Context context;
    /**
     * Raw list; each entry is shown through String.valueOf, so a null entry shows as "null".
     */
    private List data;
    private boolean hideDelete;
    private OnItemClickListener onItemClickListener;

    public SearchByWordsNormalAdapter(Context context, List data, boolean hideDelete) {
        this.context = context;
        this.data = data;
        this.hideDelete = hideDelete;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Read at click time, so a listener set after rows are bound still receives their clicks;
        // with none set, clicks are ignored.
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_history_word, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WordViewHolder holder, int position) {
        holder.tv_word.setText(String.valueOf(data.get(position)));
        holder.iv_delete.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
        // The position is read at click time, so rows moved by a removal report where they are now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the row is being removed or the list awaits a
                // layout, so a quick second tap on a leaving row is dropped.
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
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemDeleteClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return data == null ? 0 : data.size();
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        TextView tv_word;
        ImageView iv_delete;

        /**
         * Looks up the two views once per holder, so binding does no findViewById.
         */
        WordViewHolder(View itemView) {
            super(itemView);
            tv_word = (TextView) itemView.findViewById(R.id.tv_search_history_word);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_search_history_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        /**
         * Called for the delete icon only; a click on the row itself goes to onItemClick.
         */
        void onItemDeleteClick(View view, int position);
    }
}
