/*
 * Builds the session's eleven DAOs from a shared map of per-DAO configs and ties each one to its
 * entity class. The constructor clones each config and gives the clone an identity scope of the
 * requested type. It then hands that clone to a new DAO along with this session, and registers the
 * DAO under its entity class so the base session can route entity-level calls to it. The config
 * fields are kept so clear() can later empty every identity scope, and the getters hand out the
 * DAOs built here.
 */
package com.syledor.tapatalkpro.cache;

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

    /**
     * Per-session copies of the configs from the constructor's map; each holds the identity scope
     * that clear() empties.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig messageStatusDaoConfig;
    private final DaoConfig announcementDaoConfig;
    private final DaoConfig followUserDaoConfig;
    private final DaoConfig followingUserDaoConfig;
    private final DaoConfig subforumDaoConfig;
    private final DaoConfig tkForumAdDaoConfig;
    private final DaoConfig pushNotificationDaoConfig;
    private final DaoConfig pmBoxIdDaoConfig;
    private final DaoConfig tkForumDaoConfig;
    private final DaoConfig forumAccountDaoConfig;

    /**
     * Built once in the constructor and shared by every caller of the matching getter for the
     * session's life.
     */
    private final MessageDao messageDao;
    private final MessageStatusDao messageStatusDao;
    private final AnnouncementDao announcementDao;
    private final FollowUserDao followUserDao;
    private final FollowingUserDao followingUserDao;
    private final SubforumDao subforumDao;
    private final TkForumAdDao tkForumAdDao;
    private final PushNotificationDao pushNotificationDao;
    private final PmBoxIdDao pmBoxIdDao;
    private final TkForumDao tkForumDao;
    private final ForumAccountDao forumAccountDao;

    /**
     * The map must hold an entry for each of the eleven DAO classes below; a missing one makes get
     * return null and the following clone throw a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first means initIdentityScope acts on this session's own copy, not on the entry
        // kept in the caller's map, so two sessions built from one map get separate identity
        // scopes.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messageStatusDaoConfig = daoConfigMap.get(MessageStatusDao.class).clone();
        messageStatusDaoConfig.initIdentityScope(type);

        announcementDaoConfig = daoConfigMap.get(AnnouncementDao.class).clone();
        announcementDaoConfig.initIdentityScope(type);

        followUserDaoConfig = daoConfigMap.get(FollowUserDao.class).clone();
        followUserDaoConfig.initIdentityScope(type);

        followingUserDaoConfig = daoConfigMap.get(FollowingUserDao.class).clone();
        followingUserDaoConfig.initIdentityScope(type);

        subforumDaoConfig = daoConfigMap.get(SubforumDao.class).clone();
        subforumDaoConfig.initIdentityScope(type);

        tkForumAdDaoConfig = daoConfigMap.get(TkForumAdDao.class).clone();
        tkForumAdDaoConfig.initIdentityScope(type);

        pushNotificationDaoConfig = daoConfigMap.get(PushNotificationDao.class).clone();
        pushNotificationDaoConfig.initIdentityScope(type);

        pmBoxIdDaoConfig = daoConfigMap.get(PmBoxIdDao.class).clone();
        pmBoxIdDaoConfig.initIdentityScope(type);

        tkForumDaoConfig = daoConfigMap.get(TkForumDao.class).clone();
        tkForumDaoConfig.initIdentityScope(type);

        forumAccountDaoConfig = daoConfigMap.get(ForumAccountDao.class).clone();
        forumAccountDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope, since each DAO takes its
        // config, and the scope with it, when it is constructed.
        messageDao = new MessageDao(messageDaoConfig, this);
        messageStatusDao = new MessageStatusDao(messageStatusDaoConfig, this);
        announcementDao = new AnnouncementDao(announcementDaoConfig, this);
        followUserDao = new FollowUserDao(followUserDaoConfig, this);
        followingUserDao = new FollowingUserDao(followingUserDaoConfig, this);
        subforumDao = new SubforumDao(subforumDaoConfig, this);
        tkForumAdDao = new TkForumAdDao(tkForumAdDaoConfig, this);
        pushNotificationDao = new PushNotificationDao(pushNotificationDaoConfig, this);
        pmBoxIdDao = new PmBoxIdDao(pmBoxIdDaoConfig, this);
        tkForumDao = new TkForumDao(tkForumDaoConfig, this);
        forumAccountDao = new ForumAccountDao(forumAccountDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic calls, such as insert
        // with an entity, find the right DAO; three of these classes live in the bean package
        // rather than in this one.
        registerDao(CachedMessage.class, messageDao);
        registerDao(MessageStatusEntity.class, messageStatusDao);
        registerDao(AnnouncementEntity.class, announcementDao);
        registerDao(com.syledor.tapatalkpro.bean.FollowUser.class, followUserDao);
        registerDao(com.syledor.tapatalkpro.bean.UserBean.class, followingUserDao);
        registerDao(com.syledor.tapatalkpro.bean.Subforum.class, subforumDao);
        registerDao(TkForumAd.class, tkForumAdDao);
        registerDao(PushNotification.class, pushNotificationDao);
        registerDao(PmBoxIdEntity.class, pmBoxIdDao);
        registerDao(TkForum.class, tkForumDao);
        registerDao(ForumAccount.class, forumAccountDao);
    }

    /**
     * Empties the in-memory identity scope of all eleven DAOs so later loads build fresh objects
     * from the database; stored rows are untouched. It calls clear on each scope directly, so it
     * expects a scope type that creates one, as the None type leaves the scope null.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        messageStatusDaoConfig.getIdentityScope().clear();
        announcementDaoConfig.getIdentityScope().clear();
        followUserDaoConfig.getIdentityScope().clear();
        followingUserDaoConfig.getIdentityScope().clear();
        subforumDaoConfig.getIdentityScope().clear();
        tkForumAdDaoConfig.getIdentityScope().clear();
        pushNotificationDaoConfig.getIdentityScope().clear();
        pmBoxIdDaoConfig.getIdentityScope().clear();
        tkForumDaoConfig.getIdentityScope().clear();
        forumAccountDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance made in the constructor, never a new one.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessageStatusDao getMessageStatusDao() {
        return messageStatusDao;
    }

    public AnnouncementDao getAnnouncementDao() {
        return announcementDao;
    }

    public FollowUserDao getFollowUserDao() {
        return followUserDao;
    }

    public FollowingUserDao getFollowingUserDao() {
        return followingUserDao;
    }

    public SubforumDao getSubforumDao() {
        return subforumDao;
    }

    public TkForumAdDao getTkForumAdDao() {
        return tkForumAdDao;
    }

    public PushNotificationDao getPushNotificationDao() {
        return pushNotificationDao;
    }

    public PmBoxIdDao getPmBoxIdDao() {
        return pmBoxIdDao;
    }

    public TkForumDao getTkForumDao() {
        return tkForumDao;
    }

    public ForumAccountDao getForumAccountDao() {
        return forumAccountDao;
    }

}
