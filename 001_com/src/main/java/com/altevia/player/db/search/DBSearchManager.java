package com.altevia.player.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.player.common.UtilBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The words searched for, newest first, in a small database of their own. A word is kept once:
 * searching it again only moves it to the top.
 */
public class DBSearchManager {
    private static final String DB_NAME = "SearchHistory";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_history";
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            // The application context outlives the screen that asks first; a fragment's context
            // may already be null when its thread runs.
            Context appContext = context == null ? UtilBase.getAppContext() : context.getApplicationContext();
            helper = new SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (word TEXT PRIMARY KEY NOT NULL, search_time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static void updateSearchHistory(Context context, String word) {
        if (word == null || word.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("search_time", System.currentTimeMillis());
        getDatabase(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * At most limit words, newest first; a limit of 0 or less gives them all.
     */
    public static List<String> queryAllSearchHistory(Context context, int limit) {
        List<String> words = new ArrayList<>();
        Cursor cursor = getDatabase(context).query(TABLE, new String[]{"word"}, null, null, null, null,
                "search_time desc", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return words;
    }

    public static void deleteSearchWord(Context context, String word) {
        getDatabase(context).delete(TABLE, "word=?", new String[]{word});
    }
}
