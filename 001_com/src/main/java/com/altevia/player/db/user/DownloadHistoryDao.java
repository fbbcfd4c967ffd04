/*
 * Maps DownloadHistory entities to the download_history table for greenDAO. Three descriptions of
 * the same 23 columns must agree position by position. The first is the Properties list, whose
 * ordinal gives the cursor column. The second is the CREATE TABLE text. The third is the bind
 * calls, whose index is the ordinal plus one. greenDAO calls bindValues to fill insert and update
 * statements, readEntity to turn each cursor row back into an entity, and updateKeyAfterInsert to
 * give a newly inserted entity its row id; a null field is stored as SQL NULL and read back as
 * null.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.DownloadHistory;

// Hand-written in the form of greenDAO 3's generated code: the user database has no generator.
/** 
 * DAO for table "download_history".
*/
public class DownloadHistoryDao extends AbstractDao<DownloadHistory, Long> {

    /**
     * Table name that greenDAO reads for the SQL it builds; it must match the name written in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "download_history";

    /**
     * Properties of entity DownloadHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are the ordinal, the Java type, the field name, whether it is the
         * primary key, and the column name. Only id is the key, and its column is named _id rather
         * than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Init_url = new Property(1, String.class, "init_url", false, "INIT_URL");
        public final static Property Download_url = new Property(2, String.class, "download_url", false, "DOWNLOAD_URL");
        public final static Property Local_url = new Property(3, String.class, "local_url", false, "LOCAL_URL");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Img_path = new Property(5, String.class, "img_path", false, "IMG_PATH");
        public final static Property Source = new Property(6, String.class, "source", false, "SOURCE");
        public final static Property Film_id = new Property(7, String.class, "film_id", false, "FILM_ID");
        public final static Property Film_auto_id = new Property(8, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        public final static Property Film_stage_auto_id = new Property(9, Long.class, "film_stage_auto_id", false, "FILM_STAGE_AUTO_ID");
        public final static Property Film_stage_index = new Property(10, Long.class, "film_stage_index", false, "FILM_STAGE_INDEX");
        public final static Property Film_stage_name = new Property(11, String.class, "film_stage_name", false, "FILM_STAGE_NAME");
        public final static Property Film_seconds = new Property(12, Long.class, "film_seconds", false, "FILM_SECONDS");
        public final static Property Task_mode = new Property(13, Integer.class, "task_mode", false, "TASK_MODE");
        public final static Property Task_status = new Property(14, Integer.class, "task_status", false, "TASK_STATUS");
        public final static Property Error_code = new Property(15, Integer.class, "error_code", false, "ERROR_CODE");
        public final static Property File_size = new Property(16, Long.class, "file_size", false, "FILE_SIZE");
        public final static Property Download_size = new Property(17, Long.class, "download_size", false, "DOWNLOAD_SIZE");
        public final static Property Download_file_index = new Property(18, Integer.class, "download_file_index", false, "DOWNLOAD_FILE_INDEX");
        public final static Property Subfile_count = new Property(19, Integer.class, "subfile_count", false, "SUBFILE_COUNT");
        public final static Property Create_time = new Property(20, Long.class, "create_time", false, "CREATE_TIME");
        /**
         * The two Boolean properties live in INTEGER columns and are stored as 1 or 0.
         */
        public final static Property Is_played = new Property(21, Boolean.class, "is_played", false, "IS_PLAYED");
        /**
         * Is_online, ordinal 22, is the last property; a new property would take ordinal 23, be
         * read from column offset+23 in readEntity and be bound to parameter 24.
         */
        public final static Property Is_online = new Property(22, Boolean.class, "is_online", false, "IS_ONLINE");
    }


    /**
     * Takes no session, so this DAO keeps no link to a DaoSession.
     */
    public DownloadHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor that DaoSession uses, tying this DAO to the session that registers it.
     */
    public DownloadHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as it is, even if its columns differ
        // from the ones listed below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Under AUTOINCREMENT, SQLite never hands out again an _id that was used by a deleted row;
        // every other column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"download_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INIT_URL\" TEXT," + // 1: init_url
                "\"DOWNLOAD_URL\" TEXT," + // 2: download_url
                "\"LOCAL_URL\" TEXT," + // 3: local_url
                "\"NAME\" TEXT," + // 4: name
                "\"IMG_PATH\" TEXT," + // 5: img_path
                "\"SOURCE\" TEXT," + // 6: source
                "\"FILM_ID\" TEXT," + // 7: film_id
                "\"FILM_AUTO_ID\" INTEGER," + // 8: film_auto_id
                "\"FILM_STAGE_AUTO_ID\" INTEGER," + // 9: film_stage_auto_id
                "\"FILM_STAGE_INDEX\" INTEGER," + // 10: film_stage_index
                "\"FILM_STAGE_NAME\" TEXT," + // 11: film_stage_name
                "\"FILM_SECONDS\" INTEGER," + // 12: film_seconds
                "\"TASK_MODE\" INTEGER," + // 13: task_mode
                "\"TASK_STATUS\" INTEGER," + // 14: task_status
                "\"ERROR_CODE\" INTEGER," + // 15: error_code
                "\"FILE_SIZE\" INTEGER," + // 16: file_size
                "\"DOWNLOAD_SIZE\" INTEGER," + // 17: download_size
                "\"DOWNLOAD_FILE_INDEX\" INTEGER," + // 18: download_file_index
                "\"SUBFILE_COUNT\" INTEGER," + // 19: subfile_count
                "\"CREATE_TIME\" INTEGER," + // 20: create_time
                "\"IS_PLAYED\" INTEGER," + // 21: is_played
                "\"IS_ONLINE\" INTEGER);"); // 22: is_online
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table deletes every saved download record with it; without ifExists, a
        // missing table makes execSQL throw an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"download_history\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's Database wrapper.
     * Parameter n holds property ordinal n-1: for example, is_online, ordinal 22, goes to
     * parameter 23.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadHistory entity) {
        // Statements are reused across entities; clearing first makes every field left unbound
        // below NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite chooses the _id, and
        // updateKeyAfterInsert then copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(2, init_url);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(3, download_url);
        }
 
        String local_url = entity.getLocal_url();
        if (local_url != null) {
            stmt.bindString(4, local_url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(6, img_path);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(8, film_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(9, film_auto_id);
        }
 
        Long film_stage_auto_id = entity.getFilm_stage_auto_id();
        if (film_stage_auto_id != null) {
            stmt.bindLong(10, film_stage_auto_id);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(11, film_stage_index);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(12, film_stage_name);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(13, film_seconds);
        }
 
        // Integer fields go through bindLong because SQLite has a single integer type; the unboxed
        // int is widened to long.
        Integer task_mode = entity.getTask_mode();
        if (task_mode != null) {
            stmt.bindLong(14, task_mode);
        }
 
        Integer task_status = entity.getTask_status();
        if (task_status != null) {
            stmt.bindLong(15, task_status);
        }
 
        Integer error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindLong(16, error_code);
        }
 
        // File and download sizes are Long, so values past 2^31 bytes bind and read back without
        // loss.
        Long file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindLong(17, file_size);
        }
 
        Long download_size = entity.getDownload_size();
        if (download_size != null) {
            stmt.bindLong(18, download_size);
        }
 
        Integer download_file_index = entity.getDownload_file_index();
        if (download_file_index != null) {
            stmt.bindLong(19, download_file_index);
        }
 
        Integer subfile_count = entity.getSubfile_count();
        if (subfile_count != null) {
            stmt.bindLong(20, subfile_count);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(21, create_time);
        }
 
        // Stored as 1 for true and 0 for false; readEntity turns any nonzero value back into true.
        Boolean is_played = entity.getIs_played();
        if (is_played != null) {
            stmt.bindLong(22, is_played ? 1L: 0L);
        }
 
        Boolean is_online = entity.getIs_online();
        if (is_online != null) {
            stmt.bindLong(23, is_online ? 1L: 0L);
        }
    }

    /**
     * Same binding on a raw Android SQLiteStatement, which greenDAO uses when the statement
     * underneath is one. Any change to one overload has to be made in the other, or rows written
     * through the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadHistory entity) {
        // Needed here too: without it, a null field would keep whatever the last bound entity had
        // in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(2, init_url);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(3, download_url);
        }
 
        String local_url = entity.getLocal_url();
        if (local_url != null) {
            stmt.bindString(4, local_url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String img_path = entity.getImg_path();
        if (img_path != null) {
            stmt.bindString(6, img_path);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(8, film_id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(9, film_auto_id);
        }
 
        Long film_stage_auto_id = entity.getFilm_stage_auto_id();
        if (film_stage_auto_id != null) {
            stmt.bindLong(10, film_stage_auto_id);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(11, film_stage_index);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(12, film_stage_name);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(13, film_seconds);
        }
 
        Integer task_mode = entity.getTask_mode();
        if (task_mode != null) {
            stmt.bindLong(14, task_mode);
        }
 
        Integer task_status = entity.getTask_status();
        if (task_status != null) {
            stmt.bindLong(15, task_status);
        }
 
        Integer error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindLong(16, error_code);
        }
 
        Long file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindLong(17, file_size);
        }
 
        Long download_size = entity.getDownload_size();
        if (download_size != null) {
            stmt.bindLong(18, download_size);
        }
 
        Integer download_file_index = entity.getDownload_file_index();
        if (download_file_index != null) {
            stmt.bindLong(19, download_file_index);
        }
 
        Integer subfile_count = entity.getSubfile_count();
        if (subfile_count != null) {
            stmt.bindLong(20, subfile_count);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(21, create_time);
        }
 
        Boolean is_played = entity.getIs_played();
        if (is_played != null) {
            stmt.bindLong(22, is_played ? 1L: 0L);
        }
 
        Boolean is_online = entity.getIs_online();
        if (is_online != null) {
            stmt.bindLong(23, is_online ? 1L: 0L);
        }
    }

    /**
     * The key is the first of this entity's columns; offset is where those columns start in the
     * cursor, 0 for a plain query on this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one row. Column offset+k holds property ordinal k, so with offset 0
     * is_online is read from column 22, and with offset 5, as when this row follows five other
     * columns, from column 27. Each column is checked with isNull first, because getLong, getInt
     * and getString on their own cannot give the entity's fields a null.
     */
    @Override
    public DownloadHistory readEntity(Cursor cursor, int offset) {
        // The arguments follow the DownloadHistory constructor's parameter order, which matches
        // the ordinals; a column added to the table needs a parameter in the same place.
        DownloadHistory entity = new DownloadHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // init_url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // download_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // local_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img_path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // film_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // film_auto_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // film_stage_auto_id
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // film_stage_index
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // film_stage_name
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // film_seconds
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // task_mode
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // task_status
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // error_code
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // file_size
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // download_size
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // download_file_index
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // subfile_count
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // create_time
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // is_played
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0 // is_online
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, with the same column layout as
     * the other readEntity; greenDAO's refresh reads a row back into an entity already in memory
     * this way.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInit_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDownload_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocal_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg_path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFilm_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilm_auto_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFilm_stage_auto_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFilm_stage_index(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setFilm_stage_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFilm_seconds(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setTask_mode(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTask_status(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setError_code(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setFile_size(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setDownload_size(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setDownload_file_index(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSubfile_count(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setCreate_time(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        // Any nonzero value reads as true; getShort is enough because bindValues writes only 0 and
        // 1.
        entity.setIs_played(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIs_online(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
     }
    
    /**
     * Called after an insert with the new row id. Because _id is INTEGER PRIMARY KEY, the row id
     * is the _id, so the entity's id now names its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(DownloadHistory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Gives null both for a null entity and for one that has never been inserted.
     */
    @Override
    public Long getKey(DownloadHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the entity directly, so it must not be null; false means the
     * entity has no id yet.
     */
    @Override
    public boolean hasKey(DownloadHistory entity) {
        return entity.getId() != null;
    }

    /**
     * True because DownloadHistory has setters, which updateKeyAfterInsert and the second
     * readEntity use to write into an existing entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
