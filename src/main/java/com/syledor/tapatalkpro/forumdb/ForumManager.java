/*
 * Front end for locally stored forums. Reads go through ForumRepository, sorted by AccountOrder's
 * order key. Writes, visits and removals go to the DAOs, with an event posted afterwards. The
 * no-argument constructor serves the data methods. Only the four-argument constructor builds the
 * action menu, so start may only be called on an instance built with it.
 */
package com.syledor.tapatalkpro.forumdb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.dialog.ActionMenuAdapter;

import com.syledor.tapatalkpro.action.directory.AccountAdder;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumAccount;
import com.syledor.tapatalkpro.cache.ForumAccountDao;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.syledor.tools.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForumManager {
    /**
     * Null unless the four-argument constructor ran.
     */
    private ActionMenuAdapter actionMenu;

    public ForumManager() {
    }

    /**
     * A card's action menu of the channel, as ActionMenuAdapter builds it from the same arguments;
     * start fills in the channel's actions.
     */
    public ForumManager(Activity activity, int displayMode, Topic topic, String channel) {
        actionMenu = new ActionMenuAdapter(activity, displayMode, topic, channel);
    }

    public void start() {
        actionMenu.populateActions();
    }

    public TapatalkForum getForumById(Context context, String forumId) {
        try {
            // A null or non-numeric id such as "abc" returns null instead of throwing.
            return ForumRepository.loadForum(Integer.valueOf(forumId));
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    public boolean isFavorite(Context context, int forumId) {
        // Reads the stored copy by id, so the answer reflects the database, not the flag on a bean
        // the caller holds; an unknown id counts as not favorite.
        TapatalkForum forum = ForumRepository.loadForum(forumId);
        if (forum != null) {
            return forum.isFavorite();
        }
        return false;
    }
    
    public void recordVisit(Context context, TapatalkForum forum) {
        if (forum == null) {
            return;
        }

        // We don't update if the forum is favorite
        if (isFavorite(context, forum.getId())) {
            return;
        }
        
        forum.setLastVisitTimestamp(System.currentTimeMillis());
        forum.setVisitCounts(forum.getVisitCounts() + 1);
        // List order is set to the current millisecond, giving the most recently visited forum the
        // largest list-order value.
        forum.setListOrder(System.currentTimeMillis());
        saveForum(forum);
        // The forum is saved before a guest account is added for it; the list event and refresh
        // follow.
        new AccountAdder(context).addGuestAccount(forum);

        ForumUtils.postEvent((ArrayList) null);
        ForumUtils.refresh();
    }
    
    public void removeForum(Context context, TapatalkForum forum) {
        // A forum and its id must be non-null, since the id is unboxed here.
        int id = forum.getId().intValue();
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(context).edit();
        // The key is the id followed by the suffix; for example, forum 42 gives
        // "42forum_new_session_log_time_".
        editor.remove(id + "forum_new_session_log_time_");
        editor.apply();
        StringUtils.clearForumCache(context, forum);
        CacheManager.deleteCache(CacheManager.getCacheFor(context, forum.getId()));
        SubforumConverter.removeSubforums(id);
        int forumId = forum.getId();
        context.getSharedPreferences("connect_tid_prefs", Context.MODE_PRIVATE).edit()
            .remove(String.valueOf(forumId)).apply();
        androidx.core.app.AppHelpers.removePushSettings(context, forum.getId());
        ForumRepository.deleteAds(id);
        ForumAccount account = DaoManager.getForumAccountDao().queryBuilder()
            .where(ForumAccountDao.Properties.ForumId.eq(id)).unique();
        if (account != null)
            DaoManager.getForumAccountDao().delete(account);
        // The forum row goes last, after its preferences, caches, subforums, push settings, ads
        // and account.
        DaoManager.getForumDao().deleteByKey((long) id);
        ForumUtils.postEvent(forum);
    }
    
    public void saveForum(TapatalkForum forum) {
        // The forum row and its account row replace any rows with the same key.
        DaoManager.getForumDao().insertOrReplace(forum.getTkForum());
        DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
        // Ads are replaced as a set only when the new list is non-empty, so an empty list keeps
        // the stored ads.
        if (forum.getForumAdList().size() > 0) {
            ForumRepository.deleteAds(forum.getId());
            DaoManager.getForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
        }
        ForumUtils.postEvent(forum);
    }

    public void refreshFollowButton(final int forumId, final FollowButton button) {
        final long startTime = System.currentTimeMillis();
        // The forum is loaded on an io thread and delivered on the main thread.
        Observable.create(new ForumLoadAction(this, forumId), Emitter.BackpressureMode.BUFFER)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<TapatalkForum>() {
                @Override
                public void call(TapatalkForum tapatalkForum) {
                    long duration = System.currentTimeMillis() - startTime;
                    // A missing forum shows as not followed.
                    boolean isFav = tapatalkForum != null && tapatalkForum.isFavorite();
                    // The tag check drops the result when the button's tag no longer equals this
                    // forum id.
                    if (button.getTag() != null && button.getTag().equals(forumId))
                        button.setFollow(isFav);
                }
            });
    }
    
    public TapatalkForum getForum(int forumId) {
        return ForumRepository.loadForum(forumId);
    }
    
    public ArrayList<TapatalkForum> getAllForums(Context context) {
        ForumRepository.ForumQueryBuilder builder = new ForumRepository.ForumQueryBuilder();
        builder.setSortOrder(AccountOrder.getForumOrderBy(context));

        List<TapatalkForum> accounts = builder.build();
        
        ArrayList<TapatalkForum> arrayList = new ArrayList<>();
        arrayList.addAll(accounts);
        DebugLog.log("track_order", "getAllAccount : " + arrayList.size());
        return arrayList;
    }
    
    public ArrayList<TapatalkForum> getForumsWithLimit(Context context, int limit) {
        ForumRepository.ForumQueryBuilder builder = new ForumRepository.ForumQueryBuilder();
        builder.setSortOrder(AccountOrder.getForumOrderBy(context));
        // Same query as getAllForums, with a row limit; getFirstForum passes 1.
        builder.setLimit(limit);

        List<TapatalkForum> accounts = builder.build();
        
        ArrayList<TapatalkForum> arrayList = new ArrayList<>();
        arrayList.addAll(accounts);
        DebugLog.log("track_order", "getAllAccountWithLimit : " + arrayList.size());
        return arrayList;
    }
    
    public void clearForumOrder() {
        // Only the separate order preferences are cleared; the order key cached in AccountOrder
        // stays.
        AccountOrder.clearAccountOrder();
    }
    
    public void saveAllForums(ArrayList<TapatalkForum> forums) {
        DebugLog.log("track_order", "saveAllAccount : " + forums.size());
        ForumRepository.saveForums(forums);
    }

    public ArrayList<TapatalkForum> getVisibleForums(Context context) {
        ArrayList<TapatalkForum> all = getAllForums(context);
        ArrayList<TapatalkForum> result = new ArrayList<>();
        for (TapatalkForum forum : all) {
            // Forums with site type 3 are left out; every other type is kept.
            if (forum.getSiteType() != 3)
                result.add(forum);
        }
        return result;
    }

    public ArrayList<TapatalkForum> getForumsWithFlag(Context context) {
        ForumRepository.ForumQueryBuilder builder = new ForumRepository.ForumQueryBuilder();
        // Limits the query to logged-in forums and keeps the same sort order.
        builder.setLoggedInOnly(true);
        builder.setSortOrder(AccountOrder.getForumOrderBy(context));

        List<TapatalkForum> accounts = builder.build();
        ArrayList<TapatalkForum> arrayList = new ArrayList<>();
        arrayList.addAll(accounts);
        return arrayList;
    }

    public void updateIfFavorite(Context context, TapatalkForum forum) {
        // Writes through updateForum only when the stored copy is a favorite, then posts an event;
        // saveIfFavorite does the same write without the event.
        if (isFavorite(context, forum.getId())) {
            ForumRepository.updateForum(forum);
            ForumUtils.postEvent(forum);
        }
    }

    public TapatalkForum getFirstForum(Context context) {
        ArrayList<TapatalkForum> list = getForumsWithLimit(context, 1);

        // This is the first forum under the current sort order, or null when none are stored.
        return list.size() > 0 ? list.get(0) : null;
    }

    public void saveIfFavorite(Context context, TapatalkForum forum) {
        if (isFavorite(context, forum.getId())) {
            ForumRepository.updateForum(forum);
        }
    }

    public ArrayList<String> getForumIds(Context context) {
        ArrayList<String> result = new ArrayList<>();
        for (TapatalkForum forum : getAllForums(context))
            result.add(String.valueOf(forum.getId()));
        return result;
    }
}
