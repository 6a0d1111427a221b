/*
 * Loads a forum's subforum list, combining stored rows with a get_forum call made through the
 * engine. run() can refresh the forum status first, then reads the local rows. If there are local
 * rows stamped less than 24 hours ago, it stops there. Otherwise it publishes the local list, or
 * asks for a forum-list refresh in refresh mode, and calls the engine. The engine's callback goes
 * to handleSubforumResponse, which rebuilds the lists, stamps the load time in shared preferences,
 * copies local subscribe-only flags onto loaded entries and rewrites the forum's stored rows, or
 * posts an error event on failure.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.AppHelpers;

import app.common.util.text.StringHelper;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.SubforumDao;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.net.NamedTask;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubforumListLoader extends NamedTask {
    private Context context;
    public ForumStatus forumStatus;
    /**
     * Result list returned by getSubforums. run() replaces it with the local query result, and
     * handleSubforumResponse refills or replaces it from the response.
     */
    private ArrayList<Subforum> subforums= new ArrayList<>();
    /**
     * Holds PBS entries, or category entries when useCache is set; copied into subforums at the
     * end of handleSubforumResponse when useCache is set.
     */
    private ArrayList<Subforum> visibleSubforums = new ArrayList<>();
    /**
     * Sent as the isparseeor parameter of the local-list event.
     */
    private boolean parseError = false;
    private boolean forceRefresh = false;
    /**
     * Cleared when the forced status fetch reports an error, which makes run() return before
     * loading.
     */
    private boolean loadAllowed = true;
    private TapatalkEngine engine;
    /**
     * When true, run() asks for a forum-list refresh by id instead of posting the local list.
     */
    private boolean refreshMode;
    /**
     * Switches run() to the cached-subforum query and makes handleSubforumResponse keep only
     * categories.
     */
    private boolean useCache = false;
    /**
     * Only matters when useCache is false; it selects DAO getLocalSubforums instead of the query
     * for rows that are neither subscribed nor sub-only.
     */
    private boolean localOnly = false;
    /**
     * The application context is preferred, so the loader does not hold on to an Activity. The
     * engine's callback sends every response to handleSubforumResponse.
     */
    public SubforumListLoader(Context context, final ForumStatus forumStatus, boolean forceRefresh, boolean refreshMode) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null? appContext: context;
        this.forumStatus = forumStatus;
        this.forceRefresh = forceRefresh;
        AbstractEngineCallback callback = new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                handleSubforumResponse(response);
            }
        };
        engine = new TapatalkEngine(callback, forumStatus,
                this.context, null);
        engine.setTimeouts(100, 100);
        this.refreshMode = refreshMode;
    }

    /**
     * A null response, or a failed PBS response, changes nothing. Otherwise both lists are cleared before refilling.
     */
    public void handleSubforumResponse(EngineResponse response) {
        if (response == null || (forumStatus.isPBS() && !response.isSuccess()))
            return;
        visibleSubforums.clear();
        subforums.clear();

        Subforum subforum;

        // Each map in the PBS response array is turned into a Subforum and appended to
        // visibleSubforums; the subforums list is also passed to createSubforum.
        if (forumStatus.isPBS()) {
            Object[] responses = (Object[]) response.getResponse(true);
            for (int i = 0; i < responses.length; i++) {
                HashMap hashMap = (HashMap) responses[i];
                subforum = AppHelpers.createSubforum(hashMap, forumStatus, 0, "", subforums);
                visibleSubforums.add(subforum);

            }
        }

        // Stamped on every response handled here, success or not. Keys must match the ones read in
        // run(); a missing key reads as 0 and forces a refresh.
        SharedPreferences prefs = PreferenceUtil.getPreferences(context);
        //config time stamp
        if (forumStatus.isLogin()) {
            // Logged-in users get a key with their user id appended, so each account has its own
            // 24-hour window.
            prefs.edit().putLong(
                    StringHelper.prefixedBuilder("cache_subforumlist_time")
                            .append(forumStatus.getForumId())
                            .append(forumStatus.getUserId())
                            .toString(), System.currentTimeMillis()).apply();
        } else {
            prefs.edit().putLong(
                    StringHelper.prefixedBuilder("cache_subforumlist_time")
                            .append(forumStatus.getForumId())
                            .toString(), System.currentTimeMillis()).apply();
        }

        // A successful non-PBS response replaces subforums with the response list; without
        // useCache, visibleSubforums stays empty.
        if (!forumStatus.isPBS() && response.isSuccess()) {
            subforums = (ArrayList<Subforum>) response.getResponse(true);

            // filter only category
            if (useCache) {
                for (Subforum sub : subforums) {
                    if (sub.isCategory()) {
                        visibleSubforums.add(sub);
                    }
                }
            }
        }

        // Reached only for non-PBS forums, since failed PBS responses returned at the top. All
        // stored subforums of the forum are deleted, and an error event carries the reason code,
        // message and URL; the method returns before any rows are saved.
        if (!response.isSuccess() && !forumStatus.isPBS()) {
            // delete the subforums of this forum
            DaoManager.getInstance().deleteSubforums(forumStatus.getForumId());
            String forumId = forumStatus.getForumId();
            int code = response.getResultReason();
            String errorTxt = response.getErrorMessage();
            final String errorUrl = response.getResultUrl();

            EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|get_category_subforum_error");
            event.getParams().put("tapatalk_forumid", forumId);
            event.getParams().put("permission_error_code", code);
            event.getParams().put("permission_error_txt", errorTxt);
            event.getParams().put("permission_error_url", errorUrl);
            ForumUtils.postEvent(event);

            return;
        } else {
            // update the subscribed subforum from the subforums
            List<Subforum> localSubforums = DaoManager.getInstance().getSubforums(forumStatus.getForumId());
            // The subscribed state of stored subscribe-only rows is copied onto the loaded entries
            // they equal, before the stored rows are deleted. Example: if a stored sub-only row
            // equals loaded entry X, X is marked subscribed and keeps that flag when saved.
            for (Subforum localSubforum : localSubforums) {
                if (localSubforum.isSubOnly()) {
                    for (Subforum loadedSubforum : getSubforums()) {
                        if (localSubforum.equals(loadedSubforum)) {
                            loadedSubforum.setSubscribe(true);
                        }
                    }
                }
            }

            // save them back to db
            DaoManager.getInstance().deleteSubforums(forumStatus.getForumId());
            DaoManager.getInstance().insertOrReplaceInTx(getSubforums());
        }
        // With useCache, the returned list shrinks to the visible subset, after the full list has
        // already been stored.
        if (useCache) {
            subforums.clear();
            subforums.addAll(visibleSubforums);
        }
    }

    /**
     * loadAllowed is read right after fetchForumStatus returns, so a status error only stops this
     * run if its callback has fired by then.
     */
    @Override
    public void run() {
        if (forceRefresh) {
            ForumEngineTask task = new ForumEngineTask(context, forumStatus.tapatalkForum, TapatalkEngine.CallMethod.SNC);
            task.setTimeouts(10, 10);
            task.fetchForumStatus(false, new ForumEngineTask.ForumStatusCallback() {
                @Override
                public void onSuccess(ForumStatus forumStatus) {
                    // The new status is used for the rest of the run; the engine was built with
                    // the original object.
                    SubforumListLoader.this.forumStatus = forumStatus;
                }

                @Override
                public void onError(int code, String message) {
                    loadAllowed = false;
                }
            });
        }

        if (!loadAllowed) {
            return;
        }

        ArrayList<Subforum> localSubforums;
        // Three sources: the cached-subforum query when useCache is set; otherwise, unless
        // localOnly is set, this forum's rows that are neither subscribed nor sub-only, with Name
        // as the given property; otherwise DAO getLocalSubforums.
        if (!useCache) {
            localSubforums =
                    !localOnly? (ArrayList<Subforum>) StringHelper.queryList(DaoManager.getInstance().queryBuilder()
                            .where(SubforumDao.Properties.IsSubscribe.eq(false),
                                    SubforumDao.Properties.IsSubOnly.eq(false),
                                    SubforumDao.Properties.TapatalkForumId.eq(forumStatus.getForumId())),
                            new Property[]{SubforumDao.Properties.Name}): DaoManager.getInstance().getLocalSubforums(forumStatus.getForumId());
        } else {
            localSubforums = DaoManager.getInstance().getCachedSubforums(forumStatus.getForumId());
        }

        this.subforums = localSubforums;

        if (!StringUtils.isNullOrEmpty(subforums)) {
            ForumStatus forumStatus = this.forumStatus;
            SharedPreferences prefs = PreferenceUtil.getPreferences(context);
            long timeStamp = 0;
            if (forumStatus != null) {

                if (forumStatus.isLogin()) {
                    timeStamp = prefs.getLong(
                            StringHelper.prefixedBuilder("cache_subforumlist_time")
                                    .append(forumStatus.getForumId())
                                    .append(forumStatus.getUserId())
                                    .toString(), 0);
                } else {
                    timeStamp = prefs.getLong(
                            StringHelper.prefixedBuilder("cache_subforumlist_time")
                                    .append(forumStatus.getForumId())
                                    .toString(), 0);
                }


            }
            // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a stamp written 23 hours
            // ago gives 82,800,000, which is below the limit, so a non-empty local list ends the
            // run with no event and no network call.
            boolean isDirty = (System.currentTimeMillis() - timeStamp) >= 24 * 60 * 60 * 1000;
            if (!isDirty)
                return;
        }
        // Without a login and without guest access the run stops here, whether the local list is
        // stale or empty.
        if (!forumStatus.isLogin() && !forumStatus.isGuestOkay())
            return;

        // A stale local list is published before the network call, and the fresh result arrives
        // later through handleSubforumResponse; an empty list publishes nothing.
        if (!StringUtils.isNullOrEmpty(subforums)) {
            if (!refreshMode) {
                if (useCache) {
                    ForumUtils.sendSubforumList(subforums, forumStatus.getForumId(), true);
                } else {
                    EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|get_forum");
                    event.getParams().put("data_list", subforums);
                    event.getParams().put("isparseeor", parseError);
                    ForumUtils.postEvent(event);
                }
            } else {
                ForumUtils.refreshForumList(forumStatus.getId());
            }
        }

        ArrayList<Object> params = new ArrayList<>();
        // get_forum gets a single true argument when forumStatus.getForum() is true, and no
        // arguments otherwise.
        if (forumStatus.getForum()) {
            params.add(true);
        }
        engine.call("get_forum", params);
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public ArrayList<Subforum> getSubforums() {
        // Never returns null: a null list is first replaced by an empty one, which later callers
        // share.
        if (subforums == null)
            subforums = new ArrayList<>();
        return subforums;
    }

    /**
     * Must be set before run() to change which local source is read.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }
}
