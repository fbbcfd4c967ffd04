/*
 * Maps LiveChannel objects to rows of the live_channel table through greenDAO's AbstractDao, which
 * calls these hooks to create, write, load and key entities. A column's place is fixed in
 * Properties, createTable and the bind and read methods, and all must agree: property index n is
 * cursor column offset+n and statement position n+1. UserDBHelper queries by Channel_id and
 * Category_id, inserts new rows with a null id and updates found rows by id.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.LiveChannel;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.
/** 
 * DAO for table "live_channel".
*/
public class LiveChannelDao extends AbstractDao<LiveChannel, Long> {

    /**
     * createTable and dropTable spell the name out again and do not read this constant, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "live_channel";

    /**
     * Properties of entity LiveChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id property is the primary key; its column is _id, while the other column names
         * must match createTable's upper-case names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Channel_id = new Property(1, String.class, "channel_id", false, "CHANNEL_ID");
        public final static Property Category_id = new Property(2, Long.class, "category_id", false, "CATEGORY_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property State = new Property(4, Integer.class, "state", false, "STATE");
    }


    public LiveChannelDao(DaoConfig config) {
        super(config);
    }
    
    public LiveChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is SQLite's row id, so an insert that leaves it NULL gets a new value, and
        // AUTOINCREMENT keeps ids of deleted rows from being given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"live_channel\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHANNEL_ID\" TEXT," + // 1: channel_id
                "\"CATEGORY_ID\" INTEGER," + // 2: category_id
                "\"NAME\" TEXT," + // 3: name
                "\"STATE\" INTEGER);"); // 4: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"live_channel\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LiveChannel entity) {
        // The base class reuses statements, and null fields below are skipped, so without this
        // reset a null field would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL so the insert gets a new key; UserDBHelper clears
            // the id before inserting for this.
            stmt.bindLong(1, id);
        }
 
        String channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindString(2, channel_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LiveChannel entity) {
        // Same bindings as the DatabaseStatement overload, for a raw Android statement; the two
        // must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindString(2, channel_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the column where this entity's columns begin, so offset 5 reads the key from
        // column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LiveChannel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so NULL becomes a null field rather than 0;
        // with offset 2 the name comes from column 5.
        LiveChannel entity = new LiveChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // channel_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // category_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // state
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LiveChannel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannel_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LiveChannel entity, long rowId) {
        // rowId equals the new _id, since that column is the INTEGER PRIMARY KEY; a channel
        // inserted as row 7 can then be updated by id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LiveChannel entity) {
        // Returns null both for a null entity and for one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LiveChannel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class write generated ids back into these entities, also in its batch
        // inserts.
        return true;
    }
    
}
