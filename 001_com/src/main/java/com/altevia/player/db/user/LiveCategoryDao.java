/*
 * Maps LiveCategory entities, made of an id and a name, to the live_category table for greenDAO.
 * Properties gives the cursor ordinals, createTable the matching columns, bindValues fills
 * statements at ordinal plus one, and readEntity reads rows back. Unlike download_history, the key
 * column is named ID and has no AUTOINCREMENT.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.LiveCategory;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.
/** 
 * DAO for table "live_category".
*/
public class LiveCategoryDao extends AbstractDao<LiveCategory, Long> {

    public static final String TABLENAME = "live_category";

    /**
     * Properties of entity LiveCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column here is ID, not _id; queries on this table must use this name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public LiveCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public LiveCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the row id. An id supplied by
        // the entity is stored as given, and when none is given SQLite picks one, possibly one
        // freed by a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"live_category\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"live_category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LiveCategory entity) {
        // Clearing first makes a null name leave parameter 2 NULL rather than keep the previous
        // name; an entity with id 7 and no name binds 7 to parameter 1 only.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /**
     * Must bind exactly as the DatabaseStatement overload does, since either path may write the
     * same table.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LiveCategory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Column offset holds ID and offset+1 holds NAME; with offset 0 these are columns 0 and 1.
     */
    @Override
    public LiveCategory readEntity(Cursor cursor, int offset) {
        LiveCategory entity = new LiveCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LiveCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /**
     * Copies the row id back into the entity; because ID is the row id, it equals the stored key
     * even when the entity supplied its own.
     */
    @Override
    protected final Long updateKeyAfterInsert(LiveCategory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LiveCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity; a category with no id yet counts as having no key.
     */
    @Override
    public boolean hasKey(LiveCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
