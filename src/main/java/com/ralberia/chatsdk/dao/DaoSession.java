/*
 * Holds one DAO per schema table for a single database session and shares the DAO configurations
 * built by DaoMaster. The constructor clones each configuration so that this session gets its own
 * identity scope of the requested type. It then builds each DAO with that configuration and this
 * session and registers the DAO under its entity class. Entities loaded through these DAOs receive
 * this session, and clearAllIdentityScopes empties every cache at once.
 */
package com.ralberia.chatsdk.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userConfig;
    private final DaoConfig userAccountConfig;
    private final DaoConfig userConnectionConfig;
    private final DaoConfig messageConfig;
    private final DaoConfig threadConfig;
    private final DaoConfig linkDataConfig;
    private final DaoConfig installationConfig;

    private final BUserDao userDao;
    private final BUserAccountDao userAccountDao;
    private final BUserConnectionDao userConnectionDao;
    private final BMessageDao messageDao;
    private final BThreadDao threadDao;
    private final BLinkDataDao linkDataDao;
    private final BInstallationDao installationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps each session's identity scope separate from other sessions' scopes. The
        // lookup relies on DaoMaster having registered this DAO class, since get would otherwise
        // return null.
        userConfig = daoConfigMap.get(BUserDao.class).clone();
        userConfig.initIdentityScope(type);

        userAccountConfig = daoConfigMap.get(BUserAccountDao.class).clone();
        userAccountConfig.initIdentityScope(type);

        userConnectionConfig = daoConfigMap.get(BUserConnectionDao.class).clone();
        userConnectionConfig.initIdentityScope(type);

        messageConfig = daoConfigMap.get(BMessageDao.class).clone();
        messageConfig.initIdentityScope(type);

        threadConfig = daoConfigMap.get(BThreadDao.class).clone();
        threadConfig.initIdentityScope(type);

        linkDataConfig = daoConfigMap.get(BLinkDataDao.class).clone();
        linkDataConfig.initIdentityScope(type);

        installationConfig = daoConfigMap.get(BInstallationDao.class).clone();
        installationConfig.initIdentityScope(type);

        // DAOs are created only after every configuration has its identity scope, and each DAO
        // receives this session so it can attach entities to it.
        userDao = new BUserDao(userConfig, this);
        userAccountDao = new BUserAccountDao(userAccountConfig, this);
        userConnectionDao = new BUserConnectionDao(userConnectionConfig, this);
        messageDao = new BMessageDao(messageConfig, this);
        threadDao = new BThreadDao(threadConfig, this);
        linkDataDao = new BLinkDataDao(linkDataConfig, this);
        installationDao = new BInstallationDao(installationConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic operations can
        // find the right DAO for an entity.
        registerDao(BUser.class, userDao);
        registerDao(BUserAccount.class, userAccountDao);
        registerDao(BUserConnection.class, userConnectionDao);
        registerDao(BMessage.class, messageDao);
        registerDao(BThread.class, threadDao);
        registerDao(BLinkData.class, linkDataDao);
        registerDao(BInstallation.class, installationDao);
    }
    
    /**
     * Empties the cache of each of the seven tables, so later loads read rows from the database
     * instead of returning previously cached instances.
     */
    public void clearAllIdentityScopes() {
        userConfig.getIdentityScope().clear();
        userAccountConfig.getIdentityScope().clear();
        userConnectionConfig.getIdentityScope().clear();
        messageConfig.getIdentityScope().clear();
        threadConfig.getIdentityScope().clear();
        linkDataConfig.getIdentityScope().clear();
        installationConfig.getIdentityScope().clear();
    }

    public BInstallationDao getInstallationDao() {
        return installationDao;
    }

    public BLinkDataDao getLinkDataDao() {
        return linkDataDao;
    }

    public BMessageDao getMessageDao() {
        return messageDao;
    }

    public BThreadDao getThreadDao() {
        return threadDao;
    }

    public BUserAccountDao getUserAccountDao() {
        return userAccountDao;
    }

    public BUserConnectionDao getUserConnectionDao() {
        return userConnectionDao;
    }

    public BUserDao getUserDao() {
        return userDao;
    }
}
