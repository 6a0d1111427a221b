/*
 * Reads and writes stored forums through the DAOs from DaoManager. Each forum is a TK_FORUM row,
 * an optional FORUM_ACCOUNT row linked by forum id, and any number of ad rows linked the same way.
 * Writes keep the three tables in step: deletes remove ads and accounts before forum rows, and
 * saves replace a forum's ads as a whole. Visit tracking is posted to the main looper and updates
 * TK_FORUM only. ForumQueryBuilder assembles a joined SQL query whose column layout readForum
 * depends on.
 */
package com.syledor.tapatalkpro.forumdb;

import android.database.Cursor;
import android.os.Looper;

import app.concurrent.handler.impl.LooperHandler;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.ForumAccount;
import com.syledor.tapatalkpro.cache.ForumAccountDao;
import com.syledor.tapatalkpro.cache.TkForum;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.cache.TkForumAdDao;
import com.syledor.tapatalkpro.cache.TkForumDao;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ForumRepository {
    /**
     * Deletes by query in one statement rather than loading the ads first.
     */
    public static void deleteAds(int forumId){
        DaoManager.getTkForumAdDao().queryBuilder()
                .where(TkForumAdDao.Properties.ForumId.eq(forumId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static List<TkForumAd> loadAds(int forumId){
        return DaoManager.getTkForumAdDao().queryBuilder()
                .where(TkForumAdDao.Properties.ForumId.eq(forumId)).list();
    }

    /**
     * Ads and accounts are removed before the forum rows, each matched by forum id.
     */
    public static void deleteForums(Collection<Long> forumIds){
        deleteAdsByForumIds(forumIds);
        List<ForumAccount> accounts = DaoManager.getForumAccountDao().queryBuilder()
                .where(ForumAccountDao.Properties.ForumId.in(forumIds)).list();
        DaoManager.getForumAccountDao().deleteInTx(accounts);
        DaoManager.getTkForumDao().deleteByKeyInTx(forumIds);
    }

    /**
     * Each forum contributes its forum row, account and ads, and each table is written in one
     * batched transaction. Old ads for the saved forums are deleted before the new ones are
     * inserted, so ads no longer present on a forum do not survive.
     */
    public static void saveForums(List<TapatalkForum> forums){
        List<TkForum> tkForums = new ArrayList<>();
        List<ForumAccount> forumAccounts = new ArrayList<>();
        List<TkForumAd> ads = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (TapatalkForum forum : forums) {
            tkForums.add(forum.getTkForum());
            forumAccounts.add(forum.getForumAccount());
            ads.addAll(forum.getForumAdList());
            ids.add(forum.getId().longValue());
        }
        DaoManager.getTkForumDao().insertOrReplaceInTx(tkForums);
        DaoManager.getForumAccountDao().insertOrReplaceInTx(forumAccounts);
        deleteAdsByForumIds(ids);
        DaoManager.getTkForumAdDao().insertOrReplaceInTx(ads);
    }

    /**
     * update needs the forum row to exist already, while the account is inserted or replaced. Ads
     * are replaced only when the forum carries at least one; an empty list leaves the stored ads
     * as they were.
     */
    public static void updateForum(TapatalkForum forum){
        DaoManager.getTkForumDao().update(forum.getTkForum());
        DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
        if (forum.getForumAdList().size() > 0){
            deleteAds(forum.getId());
            DaoManager.getTkForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
        }
    }

    private static void deleteAdsByForumIds(Collection<Long> ids){
        DaoManager.getTkForumAdDao().queryBuilder()
                .where(TkForumAdDao.Properties.ForumId.in(ids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Gives the forum a visit count one above the highest among favorite forums, so sorting by
     * visit count puts it first. Example: favorites with counts 3, 7 and 2 give this forum 8, even
     * if it was one of them.
     */
    public static void markForumVisited(final int id){
        try {
            // The work runs later on the main thread, not before this method returns; the outer
            // catch only covers failures while posting.
            new LooperHandler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TkForum forum = DaoManager.getTkForumDao().queryBuilder()
                            .where(TkForumDao.Properties.Id.eq(id)).unique();
                    if (forum == null) return;

                    // The builder defaults to list order, which does not affect the maximum found
                    // here.
                    ForumQueryBuilder builder = new ForumQueryBuilder();
                    builder.setFavoritesOnly(true);
                    ArrayList<TapatalkForum> favorites = builder.build();
                    int maxCounts = 0;
                    if (!StringUtils.isEmpty(favorites)){
                        for (TapatalkForum f : favorites) {
                            if (f.getVisitCounts() > maxCounts){
                                maxCounts = f.getVisitCounts();
                            }
                        }
                    }

                    forum.setLastVisitTimestamp(System.currentTimeMillis());
                    forum.setVisitCounts(maxCounts + 1);
                    try {
                        DaoManager.getTkForumDao().update(forum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });  // Main thread
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike markForumVisited, this adds one to the forum's own count; it also runs later on the
     * main looper.
     */
    public static void  incrementVisitCount(final int id){
        try {
            new LooperHandler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TkForum forum = DaoManager.getTkForumDao().queryBuilder()
                            .where(TkForumDao.Properties.Id.eq(id)).unique();
                    if (forum == null) return;
                    forum.setLastVisitTimestamp(System.currentTimeMillis());
                    forum.setVisitCounts(forum.getVisitCounts() + 1);
                    try {
                        DaoManager.getTkForumDao().update(forum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });  // Main thread
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects filter, order and limit settings; build turns them into one SQL string and reads
     * every matching row into TapatalkForum objects.
     */
    protected static class ForumQueryBuilder {
        /**
         * Favorites-only is on unless set off. A lastVisitAfter of 0 adds no condition.
         */
        private boolean favoritesOnly = true;
        private boolean loggedInOnly = false;
        private long lastVisitAfter = 0L;
        private String sortOrder = "";
        private int limit = 0;
        private boolean hasWhere = false;

        public ForumQueryBuilder() {}

        /**
         * Tracks whether a WHERE has been written so later conditions join with AND. Example:
         * favorites plus logged-in gives WHERE TK_FORUM.IS_FAVORITE_FORUM = 1 AND
         * FORUM_ACCOUNT.USER_ID > 0.
         */
        private StringBuilder appendCondition(StringBuilder sb, String condition) {
            sb.append(hasWhere ? "AND "  : "WHERE ").append(condition).append(" ");
            hasWhere = true;
            return sb;
        }

        ForumQueryBuilder setFavoritesOnly(boolean v) {
            favoritesOnly = v;
            return this;
        }

        ForumQueryBuilder setLoggedInOnly(boolean loggedInOnly) {
            this.loggedInOnly = loggedInOnly;
            return this;
        }

        ForumQueryBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        ForumQueryBuilder setSortOrder(String order) {
            sortOrder = order;
            return this;
        }

        ArrayList<TapatalkForum> build() {
            String sql;

            StringBuilder sb = new StringBuilder()
                    .append("SELECT * FROM TK_FORUM LEFT JOIN FORUM_ACCOUNT ON TK_FORUM.ID = FORUM_ACCOUNT.FORUM_ID")
                    .append(" ");
            // The left join keeps forums with no account row, whose account columns are then null.
            // The logged-in filter drops those rows because a null USER_ID fails the comparison.
            if (favoritesOnly) appendCondition(sb, "TK_FORUM.IS_FAVORITE_FORUM = 1");
            if (loggedInOnly) appendCondition(sb, "FORUM_ACCOUNT.USER_ID > 0");

            if (lastVisitAfter > 0) {
                appendCondition(sb, new StringBuilder().append("TK_FORUM.LAST_VISIT_TIMESTAMP > ")
                        .append(lastVisitAfter).toString());
            }

            String orderClause;
            // Any value other than the three named ones, including the default empty string, sorts
            // by account list order, so an ORDER BY clause is always added.
            switch (sortOrder) {
                case "name":
                    orderClause = "TK_FORUM.NAME COLLATE NOCASE ASC";
                    break;
                case "visited":
                    orderClause = "TK_FORUM.VISIT_COUNTS DESC";
                    break;
                case "recent":
                    orderClause = "TK_FORUM.LAST_VISIT_TIMESTAMP DESC";
                    break;
                case "list_order":
                default:
                    orderClause = "FORUM_ACCOUNT.LIST_ORDER DESC";
            }

            if (!StringUtils.isEmpty(orderClause)) sb.append(" ORDER BY ").append(orderClause);
            // A limit of 0 or less means no limit.
            if (limit > 0) sb.append(" LIMIT ").append(limit);
            sql = sb.toString();

            ArrayList<TapatalkForum> forums = new ArrayList<>();
            Cursor cursor = null;
            // The read runs inside a transaction that is marked successful in the finally block,
            // so it ends normally even when the query or a row fails. A failure is printed, and
            // the rows read so far are returned.
            DaoManager.getDaoSession().getDatabase().beginTransaction();
            try {
                cursor = DaoManager.getDaoSession().getDatabase().rawQuery(sql, null);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    TapatalkForum forum = readForum(cursor);
                    if (forum != null) {
                        forums.add(forum);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DaoManager.getDaoSession().getDatabase().setTransactionSuccessful();
            }
            DaoManager.getDaoSession().getDatabase().endTransaction();

            return forums;
        }
    }

    /**
     * SELECT * over the join returns the TK_FORUM columns first and the FORUM_ACCOUNT columns
     * after them, so the account is read from an offset equal to the forum column count. A row
     * that fails to read yields null and is skipped by build.
     */
    private static TapatalkForum readForum(Cursor raw) {
        try {
            if (raw != null && raw.getCount() > 0 && !raw.isAfterLast()) {
                TkForum tkForum = DaoManager.getTkForumDao().readEntity(raw, 0);
                ForumAccount forumAccount = DaoManager.getForumAccountDao().readEntity(raw, DaoManager.getTkForumDao().getAllColumns().length);
                // An account with forum id 0 is given the forum's id so the returned pair stays
                // linked.
                if (forumAccount.getForumId() == 0) {
                    forumAccount.setForumId(tkForum.getId());
                }

                // Ads are not loaded on this path; loadForum(int) is the one that reads them.
                return new TapatalkForum(tkForum, forumAccount, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no forum row has this id; the account may be null when none is stored, and
     * the ad list comes from the ad table.
     */
    public static TapatalkForum loadForum(int forumId) {
        DaoManager.ensureInitialized();
        TkForum tkForum = DaoManager.getTkForumDao().queryBuilder().where(TkForumDao.Properties.Id.eq(forumId)).unique();
        if (tkForum == null) {
            return null;
        }

        int id = tkForum.getId();
        ForumAccount forumAccount = DaoManager.getForumAccountDao().queryBuilder().where(ForumAccountDao.Properties.ForumId.eq(id)).unique();
        List<TkForumAd> ads = DaoManager.getTkForumAdDao().queryBuilder().where(TkForumAdDao.Properties.ForumId.eq(id)).list();

        return new TapatalkForum(tkForum, forumAccount, ads);
    }

    /**
     * The stored forum whose address, normalized as StringUtils.normalizeUrl does, equals the given
     * normalized address; null when there is none.
     */
    public static TapatalkForum loadForum(String normalizedUrl) {
        DaoManager.ensureInitialized();
        // Loads every forum row and normalizes each stored address, returning the first match
        // looked up again by id, so the cost grows with the number of stored forums.
        for (TkForum tkForum : DaoManager.getTkForumDao().loadAll()) {
            if (normalizedUrl.equals(StringUtils.normalizeUrl(tkForum.getUrl()))) {
                return loadForum(tkForum.getId());
            }
        }
        return null;
    }
}
