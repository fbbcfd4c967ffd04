/*
 * Holds the items and the selected index that binding and taps share. Binding asks the listener
 * for each item's text, then for the left icon by that text and position, and paints the selected
 * row in its own colour. A tap moves the selection, rebinds the old and new rows and reports the
 * position to one listener. addItem, clear and both setSelectedPosition methods change state
 * without notifying the RecyclerView, so the caller notifies after them.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of Spinner's drop-down: each item's icon and text, both from the OnSpinnerItemListener.
 * The selected row is shown highlighted; a tap selects the row and reports it.
 */
public class SpinnerDialogListAdapter extends RecyclerView.Adapter<SpinnerDialogListAdapter.ItemHolder> {

    private final Context context;
    private final Spinner.OnSpinnerItemListener onSpinnerItemListener;
    /**
     * True stretches each row to the list's width; false keeps the width from the row layout.
     */
    private final boolean widthMatchParent;
    private final List<Object> items = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows selected until told otherwise; a value outside the rows
     * highlights none.
     */
    private int selectedPosition;
    private OnItemClickListener onItemClickListener;

    public SpinnerDialogListAdapter(Context context, Spinner.OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent) {
        this.context = context;
        this.onSpinnerItemListener = onSpinnerItemListener;
        this.widthMatchParent = widthMatchParent;
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Selects the first row whose text equals text. When no row matches, the selection stays as
     * it was.
     */
    public void setSelectedPosition(String text) {
        for (int i = 0; i < items.size(); i++) {
            // A null item text never matches. With texts A, B, A and text A, row 0 is chosen.
            String itemText = onSpinnerItemListener.getItemText(items.get(i));
            if (itemText != null && itemText.equals(text)) {
                selectedPosition = i;
                return;
            }
        }
    }

    /**
     * Replaces the constructor's listener for taps; until then taps go to that one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_spinner_dialog_item, parent, false);
        if (widthMatchParent) {
            // The params are there because the row was inflated against parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        String text = onSpinnerItemListener.getItemText(items.get(position));
        holder.textView.setText(text);
        Drawable icon = onSpinnerItemListener.getDrawable(Spinner.Location.LEFT, text, position);
        if (icon != null) {
            // setCompoundDrawables draws an icon only within its bounds, so each one gets a square
            // of the dimension's size.
            int size = context.getResources().getDimensionPixelSize(R.dimen.spinner_default_drawable_size);
            icon.setBounds(0, 0, size, size);
        }
        // A null icon also clears the one a recycled row showed before.
        holder.textView.setCompoundDrawables(icon, null, null, null);
        boolean selected = position == selectedPosition;
        holder.textView.setSelected(selected);
        holder.textView.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.spinner_item_selected : R.color.spinner_item_normal));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows may have moved since binding;
                // NO_POSITION means the row is on its way out.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = clicked;
                // The old index is range-checked because clear or setSelectedPosition(int) can
                // leave it outside the rows; from row 0, a tap on row 2 rebinds rows 0 and 2.
                if (previous >= 0 && previous < items.size()) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(clicked);
                if (onItemClickListener != null) {
                    onItemClickListener.onChecked(v, clicked);
                } else {
                    onSpinnerItemListener.onChecked(v, clicked);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onChecked(View view, int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ItemHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }
    }
}
