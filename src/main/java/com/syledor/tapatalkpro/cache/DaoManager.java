package com.syledor.tapatalkpro.cache;

import android.database.sqlite.SQLiteDatabase;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Holds the app's one greenDAO session over the cache database and hands out its DAOs. The
 * database is opened on first use. The instance side answers the common subforum, following and
 * notification questions by passing them to the DAO that stores them.
 */
public class DaoManager {

    private static final String DB_NAME = "cache_db";

    private static DaoSession daoSession;
    private static DaoManager instance;

    /** Opens the database and starts the session if that has not happened yet. */
    public static synchronized void ensureInitialized() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
                    TapatalkApp.getInstance().getApplicationContext(), DB_NAME, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }
    }

    public static DaoSession getDaoSession() {
        ensureInitialized();
        return daoSession;
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public static MessageDao getMessageDao() {
        return getDaoSession().getMessageDao();
    }

    public static MessageDao getCachedMessageDao() {
        return getMessageDao();
    }

    public static AnnouncementDao getAnnouncementDao() {
        return getDaoSession().getAnnouncementDao();
    }

    public static FollowUserDao getFollowUserDao() {
        return getDaoSession().getFollowUserDao();
    }

    public static FollowingUserDao getFollowingUserDao() {
        return getDaoSession().getFollowingUserDao();
    }

    public static SubforumDao getSubforumDao() {
        return getDaoSession().getSubforumDao();
    }

    public static TkForumAdDao getTkForumAdDao() {
        return getDaoSession().getTkForumAdDao();
    }

    public static TkForumAdDao getForumAdDao() {
        return getTkForumAdDao();
    }

    public static PushNotificationDao getPushNotificationDao() {
        return getDaoSession().getPushNotificationDao();
    }

    public static PmBoxIdDao getPmBoxIdDao() {
        return getDaoSession().getPmBoxIdDao();
    }

    public static TkForumDao getTkForumDao() {
        return getDaoSession().getTkForumDao();
    }

    public static TkForumDao getForumDao() {
        return getTkForumDao();
    }

    public static TkForumDao getTapatalkForumDao() {
        return getTkForumDao();
    }

    public static ForumAccountDao getForumAccountDao() {
        return getDaoSession().getForumAccountDao();
    }

    /** The forums already sent to the account; kept in the preferences, not in this database. */
    public static ForumSyncDao getForumSyncDao() {
        return new ForumSyncDao(TapatalkApp.getInstance());
    }

    /** The forums' topic lists kept in the object cache; not in this database. */
    public static TopicDao getTopicDao() {
        return new TopicDao(TapatalkApp.getInstance());
    }

    // Subforums

    public QueryBuilder<Subforum> queryBuilder() {
        return getSubforumDao().queryBuilder();
    }

    public void insertOrReplaceInTx(Subforum... subforums) {
        getSubforumDao().insertOrReplaceInTx(subforums);
    }

    public void insertOrReplaceInTx(Iterable<Subforum> subforums) {
        getSubforumDao().insertOrReplaceInTx(subforums);
    }

    public List<Subforum> getSubforums(Object forumId) {
        return getSubforumDao().getSubforumsByForumId(forumId);
    }

    public java.util.ArrayList<Subforum> getLocalSubforums(Object forumId) {
        return getSubforumDao().getLocalSubforums(forumId);
    }

    public java.util.ArrayList<Subforum> getCachedSubforums(Object forumId) {
        return getSubforumDao().getCachedSubforums(forumId);
    }

    public java.util.ArrayList<Subforum> getChildSubforums(Object forumId, String parentId) {
        return getSubforumDao().getChildSubforums(forumId, parentId);
    }

    public java.util.ArrayList<Subforum> querySubforums(Object forumId, String parentId) {
        return getSubforumDao().getChildSubforums(forumId, parentId);
    }

    public Subforum getSubforum(Object forumId, String subforumId) {
        return getSubforumDao().getSubforum(forumId, subforumId);
    }

    public Subforum querySubforum(Object forumId, String subforumId) {
        return getSubforumDao().getSubforum(forumId, subforumId);
    }

    public Subforum findSubforum(Object forumId, String subforumId) {
        return getSubforumDao().getSubforum(forumId, subforumId);
    }

    public void deleteSubforums(Object forumId) {
        getSubforumDao().deleteSubforums(forumId);
    }

    /** The forum's stored subforums go (deleteSubforums). */
    public void delete(String forumId) {
        deleteSubforums(forumId);
    }

    // Followed users

    public boolean isFollowing(UserBean user) {
        return getFollowingUserDao().isSaved(user);
    }

    /** Stores the followed users given as a comma separated list of account ids. */
    public void saveFollowing(String auids) {
        getFollowingUserDao().addFromIdList(auids);
    }

    public void saveFollowing(List<UserBean> users) {
        getFollowingUserDao().saveUsers(users);
    }

    public void addFollowingAuId(Integer auid) {
        getFollowingUserDao().addAuid(auid);
    }

    public void addFollowingUser(UserBean user) {
        getFollowingUserDao().addUser(user);
    }

    public void removeFollowingAuId(Integer auid) {
        getFollowingUserDao().removeAuid(auid);
    }

    public void removeFollowingUser(UserBean user) {
        getFollowingUserDao().removeUser(user);
    }

    /** Drops the user from the followed users, e.g. once blocked. */
    public void removeFromCache(Integer auid) {
        getFollowingUserDao().removeAuid(auid);
    }

    /** The followed users whose name contains the keyword. */
    public List<UserBean> findUsers(String keyword) {
        return getFollowUserDao().searchUsers(keyword);
    }

    // Notifications

    public void delete(PushNotification notification) {
        getPushNotificationDao().delete(notification);
    }
}
