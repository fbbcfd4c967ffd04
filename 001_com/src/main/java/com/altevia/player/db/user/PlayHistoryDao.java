/*
 * Maps PlayHistory objects to rows of the fifteen-column play_history table through greenDAO's
 * AbstractDao hooks. createTable and dropTable manage the table. The two bindValues methods write
 * an entity into an insert or update statement, and the two readEntity methods build or refresh an
 * entity from a cursor row. updateKeyAfterInsert stores the id SQLite assigned. Each column has
 * one ordinal, shared by Properties, the CREATE TABLE list, the bind position (ordinal plus one)
 * and the cursor column (offset plus ordinal), so these must change together. Any non-key field
 * may be null and is stored as SQL NULL.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.PlayHistory;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.
/** 
 * DAO for table "play_history".
*/
public class PlayHistoryDao extends AbstractDao<PlayHistory, Long> {

    /**
     * createTable and dropTable write the name out literally and do not read this constant.
     */
    public static final String TABLENAME = "play_history";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key; its column is _id, while the other columns use upper-case
         * names matching createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Film_id = new Property(1, String.class, "film_id", false, "FILM_ID");
        public final static Property Film_auto_id = new Property(2, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        public final static Property Film_stage_id = new Property(3, Long.class, "film_stage_id", false, "FILM_STAGE_ID");
        /**
         * Ordinals 3 and 4 are both Long; swapping them in one place but not the others would
         * quietly put each value in the other's column, since both bind and read as long.
         */
        public final static Property Film_stage_index = new Property(4, Long.class, "film_stage_index", false, "FILM_STAGE_INDEX");
        public final static Property Film_stage_name = new Property(5, String.class, "film_stage_name", false, "FILM_STAGE_NAME");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Imageurl = new Property(7, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Download_url = new Property(8, String.class, "download_url", false, "DOWNLOAD_URL");
        public final static Property Local_path = new Property(9, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Memo = new Property(10, String.class, "memo", false, "MEMO");
        /**
         * Ordinals 11 to 13 are Long and bind with bindLong at positions 12 to 14.
         */
        public final static Property Play_seconds = new Property(11, Long.class, "play_seconds", false, "PLAY_SECONDS");
        public final static Property Film_seconds = new Property(12, Long.class, "film_seconds", false, "FILM_SECONDS");
        public final static Property Play_time = new Property(13, Long.class, "play_time", false, "PLAY_TIME");
        /**
         * Last ordinal; an added column would be ordinal 15, bound at position 16 and read at
         * offset+15, and the update's key position would move from 16 to 17.
         */
        public final static Property Film_group_flag = new Property(14, Integer.class, "film_group_flag", false, "FILM_GROUP_FLAG");
    }


    public PlayHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call a no-op instead of an SQL error on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with it NULL gets a new id that
        // is never one of a deleted row; the list ends with film_group_flag, the only Integer
        // field.
        db.execSQL("CREATE TABLE " + constraint + "\"play_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" TEXT," + // 1: film_id
                "\"FILM_AUTO_ID\" INTEGER," + // 2: film_auto_id
                "\"FILM_STAGE_ID\" INTEGER," + // 3: film_stage_id
                "\"FILM_STAGE_INDEX\" INTEGER," + // 4: film_stage_index
                "\"FILM_STAGE_NAME\" TEXT," + // 5: film_stage_name
                "\"NAME\" TEXT," + // 6: name
                "\"IMAGEURL\" TEXT," + // 7: imageurl
                "\"DOWNLOAD_URL\" TEXT," + // 8: download_url
                "\"LOCAL_PATH\" TEXT," + // 9: local_path
                "\"MEMO\" TEXT," + // 10: memo
                "\"PLAY_SECONDS\" INTEGER," + // 11: play_seconds
                "\"FILM_SECONDS\" INTEGER," + // 12: film_seconds
                "\"PLAY_TIME\" INTEGER," + // 13: play_time
                "\"FILM_GROUP_FLAG\" INTEGER);"); // 14: film_group_flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table raises an error; true makes it a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"play_history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        // The base class reuses statements, so this reset to NULL stops a null field, skipped
        // below, from carrying the previous entity's value into this row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL so SQLite assigns the key on insert; on update the
            // base class binds the key after the fifteen columns, at position 16.
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(3, film_auto_id);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(5, film_stage_index);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            // String fields bind with bindString and Long or Integer ones with bindLong;
            // film_stage_name, ordinal 5, goes to position 6.
            stmt.bindString(6, film_stage_name);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(9, download_url);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(10, local_path);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(11, memo);
        }
 
        Long play_seconds = entity.getPlay_seconds();
        if (play_seconds != null) {
            stmt.bindLong(12, play_seconds);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(13, film_seconds);
        }
 
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            stmt.bindLong(14, play_time);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            // The Integer flag widens to long for binding and is read back with getInt, so the
            // round trip gives the same value.
            stmt.bindLong(15, film_group_flag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; both must bind
        // the same fields at the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(3, film_auto_id);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(5, film_stage_index);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(6, film_stage_name);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(9, download_url);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(10, local_path);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(11, memo);
        }
 
        Long play_seconds = entity.getPlay_seconds();
        if (play_seconds != null) {
            stmt.bindLong(12, play_seconds);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(13, film_seconds);
        }
 
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            stmt.bindLong(14, play_time);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(15, film_group_flag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key; offset is the index of this entity's first column in the cursor row,
        // so offset 0 reads _id from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so NULL gives a null field rather than 0 from
        // getLong or getInt; with offset 0, memo comes from column 10 and film_group_flag from
        // column 14.
        PlayHistory entity = new PlayHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // film_auto_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // film_stage_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // film_stage_index
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // film_stage_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageurl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // download_url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // local_path
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // memo
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // play_seconds
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // film_seconds
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // play_time
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // film_group_flag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // Sets every field, id included, so a refreshed object matches the row completely; columns
        // and types match the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilm_auto_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFilm_stage_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFilm_stage_index(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFilm_stage_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageurl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDownload_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocal_path(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPlay_seconds(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFilm_seconds(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setPlay_time(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFilm_group_flag(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // Since _id is the INTEGER PRIMARY KEY, rowId is the new _id; storing it lets later
        // updates and deletes by key reach this row, so rowId 40 gives getId() 40.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayHistory entity) {
        // Returns null for a null entity, as it does for one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistory entity) {
        // True once an id has been set by the caller or by updateKeyAfterInsert; false for an
        // entry not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write generated ids into these entities, including during its batch
        // inserts.
        return true;
    }
    
}
