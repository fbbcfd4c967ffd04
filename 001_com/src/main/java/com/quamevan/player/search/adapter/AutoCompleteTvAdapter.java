/*
 * The text view's filter calls match on a worker thread; match takes the adapter's lock, scans the
 * film names and returns a fresh list. publishResults then swaps that list in on the UI thread and
 * notifies, and getCount, getItem and getView read only the swapped-in list. The add methods may
 * run at any time, before a filter or during one.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quamevan.player.search.R;
import com.quamevan.player.search.SearchResultState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the film names that contain the typed text, ignoring case, at most MAX_SUGGESTIONS of
 * them. Names that SearchResultState blocks (illegal or lower-shelf words) are never suggested,
 * and a blocked input gets no suggestions. The word lists arrive from a background load and may
 * be added while a filter runs, so they are read and written under the adapter's lock.
 */
public class AutoCompleteTvAdapter extends AutoCompleteBaseAdapter {
    /**
     * Scanning stops as soon as this many names are found, so later matches in matchWords are not
     * offered.
     */
    private static final int MAX_SUGGESTIONS = 10;

    private Context context;
    private final ArrayList<String> matchWords;       // 全部影片名
    private final List<String> illegalWords = new ArrayList<String>();
    private final List<String> lowerShelfWords = new ArrayList<String>();
    private List<String> suggestions = new ArrayList<String>();    // 当前展示的补全词
    private Filter filter;

    public AutoCompleteTvAdapter(ArrayList<String> matchWords, Context context) {
        // The caller's list is kept, not copied, so addMatchWords grows the caller's list too.
        this.matchWords = matchWords;
        this.context = context;
    }

    /**
     * Synchronized on the adapter, the same lock match holds, so a scan never sees a list in the
     * middle of an append.
     */
    public synchronized void addMatchWords(ArrayList<String> words) {
        matchWords.addAll(words);
    }

    public synchronized void addIllegalWords(List<String> words) {
        illegalWords.addAll(words);
    }

    public synchronized void addLowerShelf(List<String> words) {
        lowerShelfWords.addAll(words);
    }

    private synchronized List<String> match(String input) {
        List<String> result = new ArrayList<String>();
        // The key is trimmed and lower-cased for matching, but the block check below gets the text
        // as typed. Example: input " Ab " gives the key "ab", which matches the name "xABy"
        // through its lower-case form "xaby".
        String key = input.trim().toLowerCase(Locale.getDefault());
        if (key.length() == 0 || SearchResultState.Companion.getSearchResultStat(illegalWords, lowerShelfWords, input)
                != SearchResultState.STATE_NORMAL) {
            return result;
        }
        for (String name : matchWords) {
            // result.contains drops names that appear more than once in matchWords; it scans at
            // most ten entries.
            if (name != null && !result.contains(name) && name.toLowerCase(Locale.getDefault()).contains(key)
                    && SearchResultState.Companion.getSearchResultStat(illegalWords, lowerShelfWords, name)
                    == SearchResultState.STATE_NORMAL) {
                result.add(name);
                if (result.size() >= MAX_SUGGESTIONS) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; the adapter does not declare stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_autocomplete, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_autocomplete)).setText(suggestions.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every keystroke goes through the same Filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the filter's worker thread.
                    List<String> list = constraint == null ? new ArrayList<String>() : match(constraint.toString());
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The shown list is only replaced here, on the UI thread; match always builds
                    // a new list rather than changing this one.
                    suggestions = results.values == null ? new ArrayList<String>() : (List<String>) results.values;
                    // An empty result invalidates the data instead of reporting a change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
