/*
 * Maps DataVersionModel objects to the DATA_VERSION_MODEL table through greenDAO, keyed by a
 * string id. createTable and dropTable manage the table. The bindValues methods write an entity's
 * six fields into a statement by position, and readEntity and readKey read them back by column
 * offset. The key methods tell greenDAO that the id comes from the entity and is not generated.
 * The Properties ordinals, the column order in createTable and the bind positions must stay in
 * step.
 */
package com.ec.zizera.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DATA_VERSION_MODEL".
*/
public class DataVersionModelDao extends AbstractDao<DataVersionModel, String> {

    public static final String TABLENAME = "DATA_VERSION_MODEL";

    /**
     * Properties of entity DataVersionModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the column offset that readEntity reads, and the bind position is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property LastUpdated = new Property(5, String.class, "lastUpdated", false, "LAST_UPDATED");
    }

    public DataVersionModelDao(DaoConfig config) {
        super(config);
    }
    
    public DataVersionModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "DATA_VERSION_MODEL" (...) and does nothing on an existing table. With false it fails if
        // the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is TEXT PRIMARY KEY NOT NULL, inserting with a null id or a duplicate id
        // fails. The other five columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_VERSION_MODEL\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"VERSION\" TEXT," + // 2: version
                "\"URL\" TEXT," + // 3: url
                "\"LOCAL_PATH\" TEXT," + // 4: localPath
                "\"LAST_UPDATED\" TEXT);"); // 5: lastUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_VERSION_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataVersionModel entity) {
        // Null fields are skipped below, so this clear is what leaves them as NULL. Without it, a
        // reused statement would keep the previous entity's value at that position.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Positions are one-based: id is 1 and lastUpdated is 6, in the same order as the
            // columns in createTable.
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
 
        String lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindString(6, lastUpdated);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataVersionModel entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
 
        String lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            stmt.bindString(6, lastUpdated);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is nonzero when the
        // row also carries other tables' columns. The id is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DataVersionModel readEntity(Cursor cursor, int offset) {
        // Reads the six columns in Properties order and turns SQL NULL into null. For example,
        // with offset 0 it reads id from column 0 and lastUpdated from column 5.
        DataVersionModel entity = new DataVersionModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // lastUpdated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DataVersionModel entity, int offset) {
        // Fills an existing instance in place and overwrites every field, setting null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastUpdated(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DataVersionModel entity, long rowId) {
        // The key is the entity's own id, so the rowId returned by the insert is not used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DataVersionModel entity) {
        // Returns null for a null entity rather than throwing; hasKey below makes no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DataVersionModel entity) {
        // A null id means the entity has no key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue updates for this entity, finding the row by its id.
        return true;
    }

}
