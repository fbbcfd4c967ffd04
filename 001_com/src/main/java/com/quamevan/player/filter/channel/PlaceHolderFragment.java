package com.quamevan.player.filter.channel;

import android.support.v4.app.Fragment;

/**
 * An empty page, for a pager position that has no category tab.
 */
public class PlaceHolderFragment extends Fragment {
}
