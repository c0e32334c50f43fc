/*
 * Holds the greenDAO session for the resource tables. It builds the one DAO for association rows
 * from the shared configuration map, then registers it by entity class so the session's generic
 * calls can find it.
 */
package com.ec.zizera.internal.db.resource;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final ResourceAssociationModelDao resourceAssociationModelDao;

    private final DaoConfig resourceAssociationModelDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own configuration and identity scope, so entity caches
        // are not shared with other sessions built from the same map.
        resourceAssociationModelDaoConfig = daoConfigMap.get(ResourceAssociationModelDao.class).clone();
        resourceAssociationModelDaoConfig.initIdentityScope(type);

        resourceAssociationModelDao = new ResourceAssociationModelDao(resourceAssociationModelDaoConfig, this);

        registerDao(ResourceAssociationModel.class, resourceAssociationModelDao);
    }

    /**
     * Empties the identity-scope cache, so later reads load entities from the database again.
     */
    public void clear() {
        resourceAssociationModelDaoConfig.clearIdentityScope();
    }

    public ResourceAssociationModelDao getResourceAssociationModelDao() {
        return resourceAssociationModelDao;
    }

}
