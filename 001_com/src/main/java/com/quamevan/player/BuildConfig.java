package com.quamevan.player;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quamevan.player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mobile_leidian";
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "1.5.6.11";
    public static final String adList = "YOUR_AD_LIST_ID";
    public static final String adSearchList = "YOUR_AD_SEARCH_LIST_ID";
    public static final String adRelatedList = "YOUR_AD_RELATED_LIST_ID";
    public static final String adRec = "YOUR_AD_REC_ID";
    public static final String adPause = "YOUR_AD_PAUSE_ID";
    public static final String adPre = "YOUR_AD_PRE_ID";
    public static final String adSmallVideo = "YOUR_AD_SMALL_VIDEO_ID";
    public static final String adSplash = "YOUR_AD_SPLASH_ID";
}
