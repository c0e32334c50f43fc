/*
 * Maps DownloadStatusModel entities to rows of the DOWNLOAD_STATUS_MODEL SQLite table for
 * greenDAO's AbstractDao, keyed by a String id. The ordinals in Properties give each field's
 * column: createTable declares the columns in that order, readEntity reads them at offset plus
 * ordinal, and bindValues binds them at ordinal plus one. Any change to a column must be made the
 * same way in createTable, both bindValues overloads and both readEntity overloads. Every field is
 * a nullable wrapper, so a null field is stored as SQL NULL and a NULL column is read back as
 * null.
 */
package com.ec.zizera.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadStatusModelDao extends AbstractDao<DownloadStatusModel, String> {

	public static final String TABLENAME = "DOWNLOAD_STATUS_MODEL";

	/**
	 * Properties of entity DownloadStatusModel.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		/**
		 * Ordinals 0 to 6 are the column positions used throughout the DAO, and true marks ID as
		 * the primary key.
		 */
		public final static Property Id = new Property(0, String.class, "id", true, "ID");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
		public final static Property TotalItems = new Property(3, Integer.class, "totalItems", false, "TOTAL_ITEMS");
		public final static Property CompletedItems = new Property(4, Integer.class, "completedItems", false, "COMPLETED_ITEMS");
		public final static Property FailedItems = new Property(5, Integer.class, "failedItems", false, "FAILED_ITEMS");
		public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
	};


	public DownloadStatusModelDao(DaoConfig config) {
		super(config);
	}
	
	public DownloadStatusModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists set, running this against a database that already has the table does
		// nothing instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_STATUS_MODEL\" (" + //
				"\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"\"TYPE\" TEXT," + // 1: type
				"\"VERSION\" TEXT," + // 2: version
				"\"TOTAL_ITEMS\" INTEGER," + // 3: totalItems
				"\"COMPLETED_ITEMS\" INTEGER," + // 4: completedItems
				"\"FAILED_ITEMS\" INTEGER," + // 5: failedItems
				"\"STATUS\" INTEGER);"); // 6: status
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_STATUS_MODEL\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, DownloadStatusModel entity) {
		// The statement can be reused across entities, so old bindings are cleared first; a null
		// field is then skipped and its parameter stays NULL instead of keeping the previous
		// entity's value.
		stmt.clearBindings();
 
		String id = entity.getId();
		if (id != null) {
			// Bind positions start at 1, so each column's ordinal is shifted up by one, for
			// example status, ordinal 6, binds at 7.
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
 
		Integer totalItems = entity.getTotalItems();
		if (totalItems != null) {
			stmt.bindLong(4, totalItems);
		}
 
		Integer completedItems = entity.getCompletedItems();
		if (completedItems != null) {
			stmt.bindLong(5, completedItems);
		}
 
		Integer failedItems = entity.getFailedItems();
		if (failedItems != null) {
			stmt.bindLong(6, failedItems);
		}
 
		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(7, status);
		}
	}

	/**
	 * The same binding as the DatabaseStatement overload, for the platform SQLiteStatement, and
	 * the two must stay in step.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt, DownloadStatusModel entity) {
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
 
		Integer totalItems = entity.getTotalItems();
		if (totalItems != null) {
			stmt.bindLong(4, totalItems);
		}
 
		Integer completedItems = entity.getCompletedItems();
		if (completedItems != null) {
			stmt.bindLong(5, completedItems);
		}
 
		Integer failedItems = entity.getFailedItems();
		if (failedItems != null) {
			stmt.bindLong(6, failedItems);
		}
 
		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(7, status);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// offset is the column where this entity's columns start in the cursor row, and the key is
		// the first of them.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}    
 
	/** @inheritdoc */
	@Override
	public DownloadStatusModel readEntity(Cursor cursor, int offset) {
		// Each column is read at offset plus its ordinal, so with offset 2, status comes from
		// column 8; isNull is checked first so that NULL gives null and not 0 from getInt.
		DownloadStatusModel entity = new DownloadStatusModel( //
			cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
			cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // totalItems
			cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // completedItems
			cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // failedItems
			cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // status
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, DownloadStatusModel entity, int offset) {
		// Overwrites every field of an existing instance in place, using the same column positions
		// as the constructor path.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTotalItems(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setCompletedItems(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setFailedItems(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
	}
	
	@Override
	protected final String updateKeyAfterInsert(DownloadStatusModel entity, long rowId) {
		// The key is the entity's own string id, not the SQLite rowId, so rowId is not used and
		// the key is left as it was.
		return entity.getId();
	}
	
	/** @inheritdoc */
	@Override
	public String getKey(DownloadStatusModel entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(DownloadStatusModel entity) {
		// Unlike getKey, there is no null check here, so the entity passed in must not be null.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true allows greenDAO to run updates on these entities.
		return true;
	}
	
}
