package com.altevia.player.db.search;

import android.database.Cursor;

/**
 * A film found for the TV screens: its row id, film id, name and poster.
 */
public class SearchResultInfo4TV {
    public Long mId;
    public String mFilmId;
    public String mName;
    public String mImageUrl;

    public SearchResultInfo4TV() {
    }

    public SearchResultInfo4TV(Long id, String filmId, String name, String imageUrl) {
        mId = id;
        mFilmId = filmId;
        mName = name;
        mImageUrl = imageUrl;
    }

    /**
     * Reads the current row of a query selecting FILM_ID, ID, NAME, IMAGEURL of film_main, in
     * that order.
     */
    public void readDB(Cursor cursor) {
        mFilmId = cursor.getString(0);
        mId = cursor.isNull(1) ? null : cursor.getLong(1);
        mName = cursor.getString(2);
        mImageUrl = cursor.getString(3);
    }
}
