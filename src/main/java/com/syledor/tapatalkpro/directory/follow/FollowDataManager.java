/*
 * Keeps a local follow cache, reached through DaoManager.getFollowUserDao(), in step with the
 * server and answers follow queries from it. The static methods count, delete or read cached rows
 * directly, picking them by type, relation and ids: forum rows use type 4 and account-wide rows
 * use type 3, each with relation 1 or 2. The instance preload and refresh methods request users
 * through UserFollowManager. Only when the result is non-empty do they delete the matching rows
 * and save the new list, so each load replaces the cache rather than merging into it. The two
 * forum preloads are throttled per forum by a timestamp in SharedPreferences that isPreloadExpired
 * tests, and the two Observable methods do no work until they are subscribed.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.syledor.tapatalkpro.api.UserFollowManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.FollowUserDao;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/** Unified manager for all types of following data (Tapatalk/forum following) */
public class FollowDataManager {

    private Context context;

    public FollowDataManager(Context context) {
        // Only the application context is kept, so holding the manager keeps no Activity alive; it
        // serves the preference reads and every UserFollowManager created here.
        this.context = context.getApplicationContext();
    }

    public static List<UserBean> getFollowingByForum(int forumId, int uid) {
        return DaoManager.getFollowUserDao().getForumFollowing(forumId, uid);
    }

    /**
     * Counts the rows that match all five conditions; any count above zero, duplicates included,
     * gives true.
     */
    public static boolean isFollowingUser(int fid, int myuid, int fuid) {
        return DaoManager.getFollowUserDao()
                .queryBuilder()
                .where(
                        FollowUserDao.Properties.Type.eq(4),
                        FollowUserDao.Properties.Relation.eq(1),
                        FollowUserDao.Properties.Fid.eq(fid),
                        FollowUserDao.Properties.My_fuid.eq(myuid),
                        FollowUserDao.Properties.Fuid.eq(fuid))
                .buildCount()
                .count()
                > 0;
    }

    /**
     * Deletes exactly the row set that isFollowingUser counts, so that check turns false for the
     * same three ids.
     */
    public static void removeFollowingUser(int fid, int myuid, int fuid) {
        DaoManager.getFollowUserDao()
                .queryBuilder()
                .where(
                        FollowUserDao.Properties.Type.eq(4),
                        FollowUserDao.Properties.Relation.eq(1),
                        FollowUserDao.Properties.Fid.eq(fid),
                        FollowUserDao.Properties.My_fuid.eq(myuid),
                        FollowUserDao.Properties.Fuid.eq(fuid))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void saveFollowing(int fid, String username, UserBean user) {
        DaoManager.getFollowUserDao().saveForumFollowedAll(fid, username, user);
    }

    /**
     * uid is the user whose followees are requested, while myuid and username key the rows that
     * are replaced and saved; the two ids can differ.
     */
    public void preloadFollowing(int uid, final int forumId, final int myuid, final String username) {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        long preloadTimeMills =
                preferences.getLong("last_preload_forum_following_timemills_" + forumId, 0);
        // A missing key reads as 0, which counts as expired, so the first call for a forum goes on
        // to load.
        if (!isPreloadExpired(preloadTimeMills)) {
            return;
        }
        // The stamp is written before the request, so a further call within a day returns early
        // whatever the request's outcome.
        PreferenceUtil.getPreferences(context)
                .edit()
                .putLong(
                        "last_preload_forum_following_timemills_" + forumId,
                        System.currentTimeMillis())
                .apply();
        UserFollowManager userFollowManager = new UserFollowManager(context);
        userFollowManager.loadFollowees(
                uid,
                false,
                forumId,
                1,
                100,
                new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        // A null or empty list skips both steps and leaves the earlier cached rows
                        // in place.
                        if (!StringUtils.isEmpty(userList)) {
                            // Deleting this forum's type 4, relation 1 rows for myuid before
                            // saving turns the save into a replacement, so users missing from the
                            // new list drop out of the cache.
                            DaoManager.getFollowUserDao()
                                    .queryBuilder()
                                    .where(
                                            FollowUserDao.Properties.Type.eq(4),
                                            FollowUserDao.Properties.Relation.eq(1),
                                            FollowUserDao.Properties.Fid.eq(forumId),
                                            FollowUserDao.Properties.My_fuid.eq(myuid))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();

                            DaoManager.getFollowUserDao()
                                    .saveForumFollowed(myuid, username, userList);
                        }
                    }
                });
    }

    /**
     * Mirrors preloadFollowing with its own per-forum timestamp key, but here one id, uid, both
     * goes into the request and keys the replaced rows, which use relation 2.
     */
    public void preloadFollowers(final int fid, int uid, final String username) {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        long preloadTimeMills =
                preferences.getLong("last_preload_forum_follower_timemills_" + fid, 0);
        if (!isPreloadExpired(preloadTimeMills)) {
            return;
        }

        PreferenceUtil.getPreferences(context)
                .edit()
                .putLong(
                        "last_preload_forum_follower_timemills_" + fid, System.currentTimeMillis())
                .apply();
        UserFollowManager userFollowManager = new UserFollowManager(context);
        userFollowManager.loadFollowersByFid(
                fid,
                uid,
                1,
                100,
                new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (!StringUtils.isEmpty(userList)) {
                            // Clears this forum's relation 2 rows for uid before saveForumBlocked
                            // stores the new list; an empty result keeps the old rows.
                            DaoManager.getFollowUserDao()
                                    .queryBuilder()
                                    .where(
                                            FollowUserDao.Properties.Type.eq(4),
                                            FollowUserDao.Properties.Relation.eq(2),
                                            FollowUserDao.Properties.Fid.eq(fid),
                                            FollowUserDao.Properties.My_fuid.eq(uid))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();

                            DaoManager.getFollowUserDao()
                                    .saveForumBlocked(uid, username, userList);
                        }
                    }
                });
    }

    // Expired after a day, or when the stored time lies in the future
    private boolean isPreloadExpired(long preloadTimeMills) {
        // Example: a stored 0 gives a delta near the current epoch time, far above DAY_IN_MILLIS
        // (86,400,000), so it is expired; a stamp one hour old gives 3,600,000 and is not.
        long delta = System.currentTimeMillis() - preloadTimeMills;
        // A stamp later than now makes delta negative, and the second test treats that as expired
        // so such a stamp cannot hold off preloads.
        return delta >= DateUtils.DAY_IN_MILLIS || System.currentTimeMillis() < preloadTimeMills;
    }

    // Special methods for Tapatalk
    public Observable<List<UserBean>> fetchFollowers(
            final int userId, final List<String> filterList) {
        // Nothing runs until subscription, and each subscriber triggers its own request; BUFFER
        // mode queues the single list if downstream is slow.
        return Observable.create(
                new Action1<Emitter<List<UserBean>>>() {
                    @Override
                    public void call(final Emitter<List<UserBean>> emitter) {
                        UserFollowManager followManager = new UserFollowManager(context);
                        followManager.setExcludedNames(filterList);
                        // Loads page 1 of the Tapatalk followees with the filterList names
                        // excluded; FollowListCacheCallback replaces the cached following with the
                        // result, then emits it and completes.
                        followManager.loadTapatalkFollowees(
                                userId, 1, 100, new FollowListCacheCallback(this, emitter));
                    }
                },
                Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Account-wide type 3 rows are matched on Target_Auid alone, with no forum or own-user
     * condition.
     */
    public static boolean isFollowingAuid(int auid) {
        return DaoManager.getFollowUserDao()
                .queryBuilder()
                .where(
                        FollowUserDao.Properties.Type.eq(3),
                        FollowUserDao.Properties.Relation.eq(1),
                        FollowUserDao.Properties.Target_Auid.eq(auid))
                .buildCount()
                .count()
                > 0;
    }

    public static void removeFollowingAuid(int auid) {
        // An auid of 0 is skipped and deletes nothing, while isFollowingAuid has no such guard.
        if (auid != 0) {
            DaoManager.getFollowUserDao()
                    .queryBuilder()
                    .where(
                            FollowUserDao.Properties.Type.eq(3),
                            FollowUserDao.Properties.Relation.eq(1),
                            FollowUserDao.Properties.Target_Auid.eq(auid))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public static List<UserBean> getFollowingList() {
        // Runs the same DAO query that observeFollowingList runs on subscription, but
        // synchronously on the caller's thread.
        return DaoManager.getFollowUserDao().getFollowingExcept(null);
    }

    public static List<UserBean> getTkFollowers() {
        return DaoManager.getFollowUserDao().getTapaBlocked();
    }

    /**
     * Unlike the forum preloads, this neither reads its timestamp nor checks expiry, so every call
     * issues a request for the current session user.
     */
    public void preloadTkFollowers() {
        PreferenceUtil.getPreferences(context)
                .edit()
                .putLong("last_preload_tk_follower_timemills", System.currentTimeMillis())
                .apply();
        UserFollowManager userFollowManager = new UserFollowManager(context);
        userFollowManager.loadFollowersPage(
                UserSession.getInstance().getUid(),
                1,
                100,
                new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (!StringUtils.isEmpty(userList)) {
                            // Deletes every type 3, relation 2 row, with no user condition, before
                            // saveTapaBlocked stores the new page; an empty result keeps the old
                            // rows.
                            DaoManager.getFollowUserDao()
                                    .queryBuilder()
                                    .where(
                                            FollowUserDao.Properties.Type.eq(3),
                                            FollowUserDao.Properties.Relation.eq(2))
                                    .buildDelete()
                                    .executeDeleteWithoutDetachingEntities();

                            DaoManager.getFollowUserDao().saveTapaBlocked(userList);
                        }
                    }
                });
    }

    /**
     * Does what FollowListCacheCallback does and replaces the cached following only on a non-empty
     * result, but applies no excluded names and reports the list to no caller.
     */
    public void refreshTkFollowers() {
        UserFollowManager followManager = new UserFollowManager(context);
        followManager.loadTapatalkFollowees(
                UserSession.getInstance().getUid(),
                1,
                100,
                new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (!StringUtils.isEmpty(userList)) {
                            DaoManager.getFollowUserDao().deleteFollowing();
                            DaoManager.getFollowUserDao().saveTapaFollowed(userList);
                        }
                    }
                });
    }

    public Observable<List<UserBean>> observeFollowingList() {
        // Reads the cached following on subscription through FollowListLoader with null uids,
        // giving the same result as getFollowingList delivered as a one-item stream.
        return Observable.create(new FollowListLoader(this, null), Emitter.BackpressureMode.BUFFER);
    }
}
