package com.quamevan.player.search.adapter;

import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * The suggestion list an AutoCompleteTextView takes: a list adapter that filters itself.
 */
public abstract class AutoCompleteBaseAdapter extends BaseAdapter implements Filterable {
}
