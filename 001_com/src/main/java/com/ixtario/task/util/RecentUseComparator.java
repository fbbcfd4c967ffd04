/*
 * Sorts usage stats by their last-used time, newest first.
 */
package com.ixtario.task.util;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.os.Build;

import java.util.Comparator;

/**
 * Usage stats, the most recently used app first.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class RecentUseComparator implements Comparator<UsageStats> {

    @Override
    public int compare(UsageStats a, UsageStats b) {
        // Comparing b to a reverses the natural order: times 5 and 9 put the app used at 9 first.
        return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
    }
}
