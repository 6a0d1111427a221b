/*
 * Manages subforum subscriptions over two channels. Forum API calls go through TapatalkEngine and
 * are sent only when the forum has API level 3 or higher and supports subscriptions. Remote
 * service requests go through ForumOpener to add or delete subscribed subforums, followed by
 * updates to the TapatalkForum and the ForumManager cache. The class is its own engine callback
 * and reports a reply's success flag to the stored listener.
 */
package com.syledor.tapatalkpro.callback;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class SubforumSubscriptionManager implements EngineCallback {
    private TapatalkEngine engine;
    private SubscribeCallback listener;
    private Context context;
    private ForumManager cache = new ForumManager();


    public SubforumSubscriptionManager(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * Fetches a fresh ForumStatus asynchronously and caches it in ForumStatusManager. It then
     * reports false when the fetch fails or the user is not logged in, and true when logged in but
     * the forum lacks API level 3 or subscribe support. Otherwise it hands off to
     * unsubscribeForumWithCallback, whose reply decides the outcome. A null forum returns without
     * calling the listener.
     */
    public void subscribeForumWithCallback(final TapatalkForum forum, final Subforum subforum, final SubscribeCallback listener) {
        if (forum == null) {
            return;
        }
        ForumEngineTask forumStatusTask = new ForumEngineTask(context, forum, TapatalkEngine.CallMethod.ASNC);
        forumStatusTask.fetchForumStatus(true, new ForumEngineTask.ForumStatusCallback() {
            @Override
            public void onSuccess(ForumStatus forumStatus) {
                ForumStatusManager.getInstance().putForumStatus(forumStatus);
                boolean success = false;
                if (forumStatus.isLogin()) {
                    if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
                        // Its caller (FollowingGroupsFragment.unsubscribeSubforum) removes the
                        // subforum, so the request sent is unsubscribe_forum.
                        unsubscribeForumWithCallback(forumStatus, subforum, listener);
                        return;
                    }
                    success = true;
                }
                listener.onResult(success);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onResult(false);
            }
        });
    }

    /**
     * Stores the listener, then sends unsubscribe_forum with the subforum id only when the API
     * level is at least 3 and subscriptions are supported; otherwise nothing is sent and the
     * listener is never called. A null forumStatus returns before the listener is stored.
     */
    public void unsubscribeForumWithCallback(ForumStatus forumStatus, Subforum subforum, SubscribeCallback listener) {
        if (forumStatus == null) {
            return;
        }
        this.listener = listener;
        engine = new TapatalkEngine(this, forumStatus, context, null);
        if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
            ArrayList params = new ArrayList();
            params.add(subforum.getSubforumId());
            engine.call("unsubscribe_forum", params);
        }
    }


    @Override
    public void onResponse(EngineResponse engineResponse) {
        // listener is set by the callback-based methods and never cleared; only their requests
        // use this manager as the engine callback.
        if (listener == null) {
            return;
        }
        listener.onResult(engineResponse.isSuccess());
    }

    @Override
    public void setDone(boolean done) {
    }

    /**
     * No cancel or done state is kept; the engine always sees this callback as active and
     * unfinished.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return false;
    }


    /**
     * Sends subscribe_forum with no callback, so its outcome is not observed. Nothing is sent for
     * null arguments, API levels below 3, forums without subscribe support, or subforums that
     * cannot be subscribed or are sub-only.
     */
    public void subscribeForum(ForumStatus forumStatus, Subforum subforum) {
        if (forumStatus == null) {
            return;
        }

        if (subforum == null) {
            return;
        }

        engine = new TapatalkEngine(null, forumStatus, context, null);
        if (forumStatus.getApiLevel() >= 3 && subforum.canSubscribe() && !subforum.isSubOnly() && forumStatus.isSubscribeForum()) {
            ArrayList params = new ArrayList();
            params.add(subforum.getSubforumId());
            engine.call("subscribe_forum", params);
        }
    }


    public void unsubscribeForum(ForumStatus forumStatus, Subforum subforum) {
        if (forumStatus == null) {
            return;
        }

        engine = new TapatalkEngine(null, forumStatus, context, null);
        if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
            ArrayList params = new ArrayList();
            params.add(subforum.getSubforumId());
            engine.call("unsubscribe_forum", params);
        }
    }

    /**
     * Sends the add request with the URL-encoded name, then records the subforum on the forum and
     * saves the forum to the cache.
     */
    public void addSubscribedForum(TapatalkForum forum, Subforum subforum) {
        if (forum == null || subforum == null) {
            return;
        }

        String name = StringUtils.encode(subforum.getName());
        String url = ServiceUrls.addSubforumUrl(context, forum.getId(), subforum.getSubforumId(), name, subforum.isSubOnly(), 1);
        ForumOpener.fetchRemote(context, url, null);

        forum.addSubscribeSubForum(subforum);
        // Read before saveForum so it reflects the state prior to saving; a forum that was not a
        // favorite is then marked changed through ForumUtils.
        boolean shouldRefresh = !cache.isFavorite(context, forum.getId());
        cache.saveForum(forum);
        if (shouldRefresh) {
            refreshSubscriptionState(forum);
        }
    }

    private void refreshSubscriptionState(TapatalkForum forum) {
        ForumUtils.markForumChanged(String.valueOf(forum.getId()), true);
    }

    /**
     * Sends the delete request, then returns the subforum's former index in the forum's subscribed
     * list, or -1 for a null argument, a null list or a subforum not subscribed; removing the
     * third of four entries returns 2. The cache is updated only for a favorite forum.
     */
    public int removeSubscribedForum(TapatalkForum forum, Subforum subforum) {
        if (forum == null || subforum == null) {
            return -1;
        }
        String fid = forum.getId().toString();
        String sfid = subforum.getSubforumId();

        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/user/sub_forum/delete");
        url = url + "&fid=" + fid + "&sfid=" + sfid;
        ForumOpener.fetchRemote(context, url, null);
        ArrayList<Subforum> subscribedSubForums = forum.getSubscribeSubForums();
        int pos = -1;
        if (subscribedSubForums == null) {
            return pos;
        }
        if (forum.isSubscribed(subforum)) {
            pos = subscribedSubForums.indexOf(subforum);
            forum.removeSubscribeSubForum(subforum);
            cache.updateIfFavorite(context, forum);
        }
        return pos;
    }

    /**
     * Builds a single-quoted array with one object per subforum, e.g.
     * [{'sfid':12,'name':'News','sub_only':0}]; JSONArray parses the lenient quotes and
     * re-serializes it with double quotes when appended to the URL.
     */
    public void subscribeSubforums(TapatalkForum forum, ArrayList<Subforum> subforums) {
        if (forum == null || StringUtils.isEmpty((Collection) subforums)) {
            return;
        }

        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < subforums.size(); i++) {
            Subforum subforum = subforums.get(i);
            sb.append("{");
            sb.append("'sfid':" + subforum.getSubforumId() + ",");
            sb.append("'name':'" + StringUtils.encode(subforum.getName()) + "',");
            sb.append("'sub_only':" + (subforum.isSubOnly() ? "1" : "0"));
            sb.append("}");
            if (i < subforums.size() - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/user/sub_forum/add");
        // Any exception from parsing or sending is caught and ignored, and a failure before
        // saveForum leaves the cache unsaved.
        try {
            JSONArray jsonArray = new JSONArray(sb.toString());
            url = url + "&fid=" + forum.getId() + "&subforums=" + jsonArray + "&flush=1";
            ForumOpener.fetchRemote(context, url, null);
            boolean shouldRefresh = !cache.isFavorite(context, forum.getId());
            cache.saveForum(forum);
            if (shouldRefresh) {
                refreshSubscriptionState(forum);
            }
        } catch (Exception e) {
        }

    }


    /**
     * Receives the success flag of a callback-based request.
     */
    public interface SubscribeCallback {
        void onResult(boolean isSuccess);
    }
}
