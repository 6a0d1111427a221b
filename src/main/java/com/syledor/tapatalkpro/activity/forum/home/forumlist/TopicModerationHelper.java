/*
 * Sends topic requests to the forum through a TapatalkEngine that calls back into this helper:
 * mark a topic read, load a window of thread pages, subscribe and unsubscribe. Each request method
 * first sets the pending flag to false; notifyComplete sets it to true, and isDone reports it.
 * onResponse checks whether the moderator login is still accepted. If it is not, it opens a login
 * dialog that gets this helper as its ModeratorActionCallback. When that dialog finishes,
 * onActionDone stores the forum's current cookies and asks the engine to retry.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.widget.Toast;

import app.dialog.ForumDialogs;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicModerationHelper implements EngineCallback, ModeratorActionCallback {
    /**
     * Read by isDone and written by setDone; the request methods clear it and notifyComplete sets
     * it.
     */
    private boolean pending;
    public TapatalkEngine engine;
    ActionCallback callback;
    public Activity activity;
    public ForumStatus forumStatus;

    /**
     * The engine is only created when forumStatus is non-null. Every action method and
     * onActionDone call the engine, so they need a helper built with a forum.
     */
    public TopicModerationHelper(ForumStatus forumStatus, Activity activity) {
        if (forumStatus != null) {
            engine = new TapatalkEngine(this, forumStatus, activity, null);
        }
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    /**
     * Unlike the two-argument constructor, this one builds the engine whether or not forumStatus
     * is null, and it does not store the fragment argument.
     */
    public TopicModerationHelper(ForumStatus forumStatus, Activity activity, TopicMenuHandler fragment) {
        engine = new TapatalkEngine(this, forumStatus, activity, null);
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    @Override
    public void onResponse(EngineResponse response) {
        HashMap map = (HashMap<String, Object>) response.getResponse();
        boolean result;
        MapConfigReader config = new MapConfigReader(map);
        // A missing "is_login_mod" key counts as true, so only an explicit false from the server
        // leads to the login dialog.
        result = config.getBoolean("is_login_mod", true);
        if (result) {
            // Only mark_topic_read and get_thread answers show the toast; subscribe and
            // unsubscribe answers pass silently.
            if ("mark_topic_read".equals(response.getMethod()) || "get_thread".equals(response.getMethod())) {
                Toast.makeText(activity, activity.getString(R.string.mark_read_topic_message), Toast.LENGTH_SHORT).show();
            }
        } else {
            ForumDialogs.loginModDialog(activity, forumStatus, this).show();

        }
    }

    @Override
    public void onActionDone() {
        // The key is built from the forum URL and the user name, so each account on each forum has
        // its own cookie entry.
        String key = CacheManager.getCookiesCacheKey(activity, forumStatus.tapatalkForum.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
        ForumCookiesCache cache = new ForumCookiesCache();
        cache.writeTime = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms, so the entry is valid for 30 minutes from writeTime.
        cache.saveForTime = 30 * 60 * 1000;
        cache.cookies = forumStatus.cookies;
        CacheManager.saveCache(key, cache);
        engine.retry();
    }

    public void markTopicRead(String topicid) {
        pending = false;
        ArrayList values = new ArrayList();
        // The topic id is wrapped in a one-element String array, while the other calls pass plain
        // ids.
        values.add(new String[]{topicid});
        engine.call("mark_topic_read", values);
        // The update notice is sent as soon as the call is handed to the engine, without waiting
        // for the response.
        ForumUtils.notifyUpdate("com.tapatalk.kontrolkalemicomforum|moderate_update", topicid);
    }

    public void loadThread(String tid, int totalPage) {
        pending = false;
        int page = 0;
        int lastPage = totalPage;
        // Example: totalPage 25 gives page 5 and lastPage 26. totalPage 20 or less keeps page 0
        // and lastPage equal to totalPage, e.g. 12 gives 0 and 12.
        if (totalPage > 20) {
            page = totalPage - 20;
            lastPage = totalPage + 1;
        }
        ArrayList values = new ArrayList();
        values.add(tid);
        values.add(page);
        values.add(lastPage);
        // A fourth argument is sent only when the forum supports BBCode; otherwise the call has
        // three.
        if(forumStatus.isSupportBBCode()) {
            values.add(true);
        }
        engine.call("get_thread", values);
        ForumUtils.notifyUpdate("com.tapatalk.kontrolkalemicomforum|moderate_update", tid);
    }

    public void deletePost(Topic topic) {
        topic.setDeleted(false);
        TopicModeratorActions moderatorActions = new TopicModeratorActions(activity,forumStatus);
        moderatorActions.undeletePost(topic.getPostId(), new TopicModeratorActions.ModerationCallback() {
            @Override
            public void onResult(EngineResponse response) {
                if(callback != null){

                }

            }
        });
    }

    public void subscribeTopic(Topic topic) {
        pending = false;
        ArrayList values = new ArrayList();
        values.add(topic.getId());
        topic.setSubscribe(true);
        engine.call("subscribe_topic", values);
        // This static flag on SlidingMenuActivity marks the subscriptions as changed for the whole
        // app.
        SlidingMenuActivity.subscriptionChanged = true;
    }

    public void unsubscribeTopic(Topic topic) {
        pending = false;
        ArrayList values = new ArrayList();
        values.add(topic.getId());
        topic.setSubscribe(false);
        engine.call("unsubscribe_topic", values);
        // Unsubscribing also updates the local forum record at once, while subscribing only sets
        // the topic's own flag.
        forumStatus.tapatalkForum.unSubscribeTopic(topic.getId());
        SlidingMenuActivity.subscriptionChanged = true;
    }

    /**
     * The forum answered a moderation request: the helper is free for the next one.
     */
    public void notifyComplete() {
        setDone(true);
    }

    @Override
    public boolean isDone() {
        return pending;
    }

    @Override
    public void setDone(boolean pending) {
        this.pending = pending;
    }

    @Override
    public boolean isCancelled() {
        // Requests from this helper are never reported as cancelled.
        return false;
    }

    public interface ActionCallback {
    }
}
