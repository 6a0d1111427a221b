/*
 * Queues SubforumListLoader requests that reload forum data: one forum on demand through its own
 * short-lived queue, or every visible forum through one shared queue that cancelRequests can
 * pause. Only the application context is kept, with the given context used when none is returned.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.activity.forum.subforum.SubforumListLoader;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumSubscribeCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.TaskQueue;

import java.util.ArrayList;

public class ForumBatchRefresher {

    private Context context;
    private ArrayList<TapatalkForum> forums;
    private SubforumSubscribeCallback forumLoader;

    public ForumBatchRefresher(Context context) {
        Context target = context.getApplicationContext();
        this.context = target != null ? target : context;
        this.forumLoader = new SubforumSubscribeCallback();
    }

    public ForumBatchRefresher(Context context, boolean forceRefreshCache) {
        Context target = context.getApplicationContext();
        this.context = target != null ? target : context;
        this.forumLoader = new SubforumSubscribeCallback(forceRefreshCache);
    }

    public void openForum(Context context, ForumStatus fs, boolean forum, boolean refreshPage) {
        openForumWithOptions(context, fs, forum, refreshPage, false);
    }

    /**
     * Each call builds a new queue, so cancelRequests, which pauses only the shared queue, does
     * not stop it. The forum flag goes to setUseCache and refreshPage to setLocalOnly,
     * forceLoadNetwork reaches both queue and loader, and nothing happens when context or fs is
     * null.
     */
    public void openForumWithOptions(Context context, ForumStatus fs, boolean forum, boolean refreshPage, boolean forceLoadNetwork) {
        if (context != null && fs != null) {
            TaskQueue v = new SubforumSubscribeCallback(forceLoadNetwork);

            SubforumListLoader loader = new SubforumListLoader(context, fs, false, forceLoadNetwork);
            String tapaKey = fs.tapatalkForum.getName();

            loader.setName(tapaKey);
            loader.setUseCache(forum);
            loader.setLocalOnly(refreshPage);

            v.enqueue(loader);

            v.resume();

        }
    }

    /**
     * Every visible forum except the one whose id is 3793 gets a loader built with both flags
     * true; resume follows each enqueue, and a failure while building one loader is printed and
     * skipped so the rest still queue.
     */
    public void refreshAllForums() {
        FunctionConfig.getFunctionConfig(context);
        ForumManager manager = new ForumManager();
        forums = manager.getVisibleForums(context);
        for (TapatalkForum forum : forums) {
            if ("3793".equals(Integer.toString(forum.getId()))) {
                continue;
            }

            try {
                ForumStatus fs = new ForumStatus(context);
                fs.tapatalkForum = forum;
                SubforumListLoader loader = new SubforumListLoader(context, fs, true, true);
                forumLoader.enqueue(loader);
                forumLoader.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelRequests() {
        forumLoader.pause();
    }
}
