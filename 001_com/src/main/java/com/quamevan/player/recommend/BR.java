/*
 * Assigns fixed integer IDs to property names: zero for _all, then consecutive numbers in
 * alphabetical order.
 */
package com.quamevan.player.recommend;

public class BR {
    /**
     * Zero is kept apart from the named entries, which count up from one.
     */
    public static final int _all = 0;
    public static final int banner = 1;
    public static final int cutType = 2;
    public static final int imageLoader = 3;
    public static final int item = 4;
    public static final int radius = 5;
    public static final int scaleType = 6;
}
