/*
 * Builds this session's DAOs from the shared config map. For each table it clones the config,
 * gives the clone an identity scope of the requested type, creates the DAO on it and registers the
 * DAO under its entity class. The clones are kept in fields so clear() can empty all four identity
 * scopes later. The getters return the same DAO instances for the session's lifetime.
 */
package com.studio.xlauncher.dao;

import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.Config;
import com.studio.xlauncher.entity.PageInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table, sharing the session's identity scopes.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are kept so clear() can reach each identity scope.
     */
    private final DaoConfig pageInfoDaoConfig;
    private final DaoConfig appInfoDaoConfig;
    private final DaoConfig applicationInfoDaoConfig;
    private final DaoConfig configDaoConfig;

    private final PageInfoDao pageInfoDao;
    private final AppInfoDao appInfoDao;
    private final ApplicationInfoDao applicationInfoDao;
    private final ConfigDao configDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session works on its own clones of the master's configs, so identity scopes are
        // not shared between sessions.
        pageInfoDaoConfig = daoConfigMap.get(PageInfoDao.class).clone();
        // The type passed in decides which kind of identity scope each DAO uses.
        pageInfoDaoConfig.initIdentityScope(type);

        appInfoDaoConfig = daoConfigMap.get(AppInfoDao.class).clone();
        appInfoDaoConfig.initIdentityScope(type);

        applicationInfoDaoConfig = daoConfigMap.get(ApplicationInfoDao.class).clone();
        applicationInfoDaoConfig.initIdentityScope(type);

        configDaoConfig = daoConfigMap.get(ConfigDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have scopes, and each receives this session.
        pageInfoDao = new PageInfoDao(pageInfoDaoConfig, this);
        appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
        applicationInfoDao = new ApplicationInfoDao(applicationInfoDaoConfig, this);
        configDao = new ConfigDao(configDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic entity methods
        // dispatch by the object's class.
        registerDao(PageInfo.class, pageInfoDao);
        registerDao(AppInfo.class, appInfoDao);
        registerDao(ApplicationInfo.class, applicationInfoDao);
        registerDao(Config.class, configDao);
    }
    
    /**
     * Empties the identity scopes, so the next queries read fresh rows from the database.
     */
    public void clear() {
        pageInfoDaoConfig.clearIdentityScope();
        appInfoDaoConfig.clearIdentityScope();
        applicationInfoDaoConfig.clearIdentityScope();
        configDaoConfig.clearIdentityScope();
    }

    public PageInfoDao getPageInfoDao() {
        return pageInfoDao;
    }

    public AppInfoDao getAppInfoDao() {
        return appInfoDao;
    }

    public ApplicationInfoDao getApplicationInfoDao() {
        return applicationInfoDao;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

}
