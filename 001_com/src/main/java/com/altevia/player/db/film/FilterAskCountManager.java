package com.altevia.player.db.film;

/**
 * Whether the filter query running now has been given up.
 */
public class FilterAskCountManager {
    private static volatile boolean mIsCancel = false;

    public static boolean getIsCancel() {
        return mIsCancel;
    }
}
