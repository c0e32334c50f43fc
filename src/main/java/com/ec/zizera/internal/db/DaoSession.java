/*
 * Builds one greenDAO session that holds the DAOs for TestModel, DownloadStatusModel and
 * DataVersionModel over a single Database. For each DAO the constructor clones the config from the
 * map, sets up an identity scope of the requested type, creates the DAO bound to this session and
 * registers it under its entity class. That registration lets the base session's generic calls
 * find it. The getters return these same instances for the whole life of the session.
 */
package com.ec.zizera.internal.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig testModelDaoConfig;
    private final TestModelDao testModelDao;

    private final DaoConfig downloadStatusModelDaoConfig;
    private final DownloadStatusModelDao downloadStatusModelDao;

    private final DaoConfig dataVersionModelDaoConfig;
    private final DataVersionModelDao dataVersionModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next belongs to this session alone, while the map's
        // config stays usable for other sessions. If the map has no entry for the DAO class, get
        // returns null and the constructor throws.
        testModelDaoConfig = daoConfigMap.get(TestModelDao.class).clone();
        testModelDaoConfig.initIdentityScope(type);

        testModelDao = new TestModelDao(testModelDaoConfig, this);

        registerDao(TestModel.class, testModelDao);

        downloadStatusModelDaoConfig = daoConfigMap.get(DownloadStatusModelDao.class).clone();
        downloadStatusModelDaoConfig.initIdentityScope(type);

        downloadStatusModelDao = new DownloadStatusModelDao(downloadStatusModelDaoConfig, this);

        registerDao(DownloadStatusModel.class, downloadStatusModelDao);

        dataVersionModelDaoConfig = daoConfigMap.get(DataVersionModelDao.class).clone();
        dataVersionModelDaoConfig.initIdentityScope(type);

        dataVersionModelDao = new DataVersionModelDao(dataVersionModelDaoConfig, this);

        registerDao(DataVersionModel.class, dataVersionModelDao);
    }
    
    /**
     * Empties all three identity scopes, so later loads read rows from the database again instead
     * of returning cached objects.
     */
    public void clear() {
        testModelDaoConfig.clearIdentityScope();

        downloadStatusModelDaoConfig.clearIdentityScope();

        dataVersionModelDaoConfig.clearIdentityScope();
    }

    public TestModelDao getTestModelDao() {
        return testModelDao;
    }

    public DownloadStatusModelDao getDownloadStatusModelDao() {
        return downloadStatusModelDao;
    }

    public DataVersionModelDao getDataVersionModelDao() {
        return dataVersionModelDao;
    }

}
