/*
 * Maps ResourceAssociationModel onto the RESOURCE_ASSOCIATION_MODEL table for greenDAO. The
 * Properties ordinals, the column order in createTable, the bind indexes and the cursor offsets
 * all follow the same order: id, itemId, associatedTo, relativePath. A column change must
 * therefore be made in each place. AbstractDao calls bindValues when writing, readKey and
 * readEntity when reading, and updateKeyAfterInsert after an insert to copy the new row id into
 * the entity.
 */
package com.ec.zizera.internal.db.resource;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ResourceAssociationModelDao extends AbstractDao<com.ec.zizera.internal.db.resource.ResourceAssociationModel, Long> {

    public static final String TABLENAME = "RESOURCE_ASSOCIATION_MODEL";

    /**
     * Each Property gives an ordinal, a Java type, a field name, a primary-key flag and a column
     * name; the ordinal plus one is the bind index used in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, String.class, "itemId", false, "ITEM_ID");
        public final static Property AssociatedTo = new Property(2, String.class, "associatedTo", false, "ASSOCIATED_TO");
        public final static Property RelativePath = new Property(3, String.class, "relativePath", false, "RELATIVE_PATH");
    }


    public ResourceAssociationModelDao(DaoConfig config) {
        super(config);
    }

    public ResourceAssociationModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the key whenever id is
        // left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCE_ASSOCIATION_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" TEXT," + // 1: itemId
                "\"ASSOCIATED_TO\" TEXT," + // 2: associatedTo
                "\"RELATIVE_PATH\" TEXT);"); // 3: relativePath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCE_ASSOCIATION_MODEL\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ResourceAssociationModel entity) {
        // Bindings are cleared first because the statement is reused. A null field is then simply
        // left unbound and goes in as NULL, and a null id lets SQLite assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(2, itemId);
        }

        String associatedTo = entity.getAssociatedTo();
        if (associatedTo != null) {
            stmt.bindString(3, associatedTo);
        }

        String relativePath = entity.getRelativePath();
        if (relativePath != null) {
            stmt.bindString(4, relativePath);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, for Android's raw SQLiteStatement,
     * so indexes 1 to 4 must stay in step with it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ResourceAssociationModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(2, itemId);
        }

        String associatedTo = entity.getAssociatedTo();
        if (associatedTo != null) {
            stmt.bindString(3, associatedTo);
        }

        String relativePath = entity.getRelativePath();
        if (relativePath != null) {
            stmt.bindString(4, relativePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset+0, with offset marking where this entity's columns
        // start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ResourceAssociationModel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that NULL becomes a null field instead of the 0
        // that getLong would return.
        ResourceAssociationModel entity = new ResourceAssociationModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // associatedTo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // relativePath
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ResourceAssociationModel entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the variant that builds a
        // new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAssociatedTo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelativePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ResourceAssociationModel entity, long rowId) {
        // rowId is the SQLite row id, which for an INTEGER PRIMARY KEY column is the _id value
        // itself.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ResourceAssociationModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ResourceAssociationModel entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity.
        return true;
    }

}
