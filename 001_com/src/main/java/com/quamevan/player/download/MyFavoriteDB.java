package com.quamevan.player.download;

/**
 * A favourite as the favourites list shows it: its row id, the favourite, and what the film
 * database adds about the film (null when the film is not found there).
 */
public class MyFavoriteDB {
    public long mAutoId;
    public MyFavoriteBase mFavoriteBase;
    public ExternInfo mExternInfo;

    public static class ExternInfo {
        public String mActors = "";
        public int mMaxStageCount;
        public String mRegion = "";
        public String mYear = "";
    }
}
