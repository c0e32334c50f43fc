package com.ec.zizera.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.ec.zizera.internal.log.Logger;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the core database: knows the schema version and the DAO classes of
 * TEST_MODEL, DOWNLOAD_STATUS_MODEL and DATA_VERSION_MODEL, and opens sessions on them.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = ConstantsCollection.DATABASE_VERSION;

    /** Creates the tables of all three DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        TestModelDao.createTable(db, ifNotExists);
        DownloadStatusModelDao.createTable(db, ifNotExists);
        DataVersionModelDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all three DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        TestModelDao.dropTable(db, ifExists);
        DownloadStatusModelDao.dropTable(db, ifExists);
        DataVersionModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession clones the config of every one of these classes, so none may be left out.
        registerDaoClass(TestModelDao.class);
        registerDaoClass(DownloadStatusModelDao.class);
        registerDaoClass(DataVersionModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is first created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Logger.log("greenDAO: Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Upgrades by dropping every table and creating them again, so all stored rows are lost.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Logger.log("greenDAO: Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
