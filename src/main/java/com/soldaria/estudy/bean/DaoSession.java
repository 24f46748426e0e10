/*
 * Builds a greenDAO session with one DAO, for fileEntity, and registers it so the generic session
 * methods can reach it. clear() empties only that DAO's identity scope and leaves the table rows
 * alone.
 */
package com.soldaria.estudy.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fileEntityDaoConfig;

    private final fileEntityDao fileEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>
            , DaoConfig> daoConfigMap) {
        super(db);

        // The shared config is cloned so that the identity scope set up next belongs to this
        // session and not to the map entry that other sessions also read.
        fileEntityDaoConfig = daoConfigMap.get(fileEntityDao.class).clone();
        fileEntityDaoConfig.initIdentityScope(type);
        fileEntityDao = new fileEntityDao(fileEntityDaoConfig, this);

        registerDao(fileEntity.class, fileEntityDao);
    }

    public void clear() {
        fileEntityDaoConfig.getIdentityScope().clear();
    }

    public fileEntityDao getFileEntityDao() {
        return fileEntityDao;
    }
}
