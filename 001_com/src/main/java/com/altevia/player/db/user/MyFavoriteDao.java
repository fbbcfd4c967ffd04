/*
 * Maps MyFavorite objects to rows of the eleven-column my_favorite table through greenDAO's
 * AbstractDao hooks. Writing runs from the entity's getters through bindValues into an insert or
 * update statement. Reading runs from a cursor row through readEntity into a new or refreshed
 * object. The id SQLite assigns on insert comes back through updateKeyAfterInsert. Column order in
 * Properties, createTable, bindValues and readEntity must be the same in all four.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.MyFavorite;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.
/** 
 * DAO for table "my_favorite".
*/
public class MyFavoriteDao extends AbstractDao<MyFavorite, Long> {

    /**
     * createTable and dropTable write the name out literally, so a rename must change all three.
     */
    public static final String TABLENAME = "my_favorite";

    /**
     * Properties of entity MyFavorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 10 in createTable's column order; ordinal n is read from cursor column
         * offset+n and bound at statement position n+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Film_id = new Property(1, String.class, "film_id", false, "FILM_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Imageurl = new Property(3, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Init_url = new Property(4, String.class, "init_url", false, "INIT_URL");
        /**
         * Long properties map to INTEGER columns and String ones to TEXT columns.
         */
        public final static Property Play_stage_id = new Property(5, Long.class, "play_stage_id", false, "PLAY_STAGE_ID");
        public final static Property Film_auto_id = new Property(6, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        /**
         * Integer properties are stored in INTEGER columns too, bound with bindLong and read back
         * with getInt.
         */
        public final static Property Film_group_flag = new Property(7, Integer.class, "film_group_flag", false, "FILM_GROUP_FLAG");
        public final static Property Source = new Property(8, String.class, "source", false, "SOURCE");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        /**
         * Last ordinal; an added column would be ordinal 11, a new createTable column, a bind at
         * position 12 and a read at offset+11.
         */
        public final static Property Create_time = new Property(10, Long.class, "create_time", false, "CREATE_TIME");
    }


    public MyFavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public MyFavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint makes the call fail when the table exists; IF NOT EXISTS turns that
        // case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"my_favorite\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" TEXT," + // 1: film_id
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGEURL\" TEXT," + // 3: imageurl
                "\"INIT_URL\" TEXT," + // 4: init_url
                "\"PLAY_STAGE_ID\" INTEGER," + // 5: play_stage_id
                "\"FILM_AUTO_ID\" INTEGER," + // 6: film_auto_id
                "\"FILM_GROUP_FLAG\" INTEGER," + // 7: film_group_flag
                "\"SOURCE\" TEXT," + // 8: source
                "\"STATUS\" INTEGER," + // 9: status
                "\"CREATE_TIME\" INTEGER);"); // 10: create_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "my_favorite", a no-op when the table is
        // absent; false makes that case an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"my_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyFavorite entity) {
        // The base class reuses statements and null fields below are skipped, so this reset is
        // what turns them into NULL instead of leftovers from the last entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unset id leaves the key NULL so the insert gets a new one; for an update the base
            // class binds the key after the eleven columns, at position 12.
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(4, imageurl);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(5, init_url);
        }
 
        Long play_stage_id = entity.getPlay_stage_id();
        if (play_stage_id != null) {
            stmt.bindLong(6, play_stage_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(7, film_auto_id);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(8, film_group_flag);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(11, create_time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyFavorite entity) {
        // Mirrors the DatabaseStatement overload for a plain Android SQLiteStatement; both must
        // bind the same fields at the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(4, imageurl);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(5, init_url);
        }
 
        Long play_stage_id = entity.getPlay_stage_id();
        if (play_stage_id != null) {
            stmt.bindLong(6, play_stage_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(7, film_auto_id);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(8, film_group_flag);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(11, create_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is this entity's first column in the cursor, so offset
        // 0 reads column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MyFavorite readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before reading, so NULL stays null instead of becoming
        // 0 from getLong or getInt; arguments follow the constructor's order.
        MyFavorite entity = new MyFavorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageurl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // init_url
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // play_stage_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // film_auto_id
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // film_group_flag
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // source
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // create_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MyFavorite entity, int offset) {
        // Overwrites every field, including the id, so nothing keeps an old value; with offset 3,
        // film_id comes from column 4 and create_time from column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInit_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlay_stage_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFilm_auto_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFilm_group_flag(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSource(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MyFavorite entity, long rowId) {
        // The row id and _id are the same value here, so the new id is stored directly; rowId 12
        // makes getId() 12 and hasKey true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MyFavorite entity) {
        // A null entity gives null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyFavorite entity) {
        // False for a favorite that was never inserted and had no id set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class set generated ids on these entities, also during its batch inserts.
        return true;
    }
    
}
