package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.MessageFetchQueue;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Fetches a page of private messages or conversations from every forum the user has an account
 * on, one MessageTask each; the queue reports each finished forum (refresh_home_tab_msg).
 */
public class MessageLoader {

    private final Activity activity;
    private MessageFetchQueue queue;

    public MessageLoader(Activity activity) {
        this.activity = activity;
    }

    /** Queues the page (start, count) for each forum; returns how many forums were queued. */
    public int loadMessages(int start, int count) {
        cancel();
        queue = new MessageFetchQueue();
        int queued = 0;
        for (TapatalkForum forum : new ForumManager().getForumsWithFlag(activity)) {
            // Chat-only sites have no private messages, and a forum without an account has none
            // for the user.
            if (forum.getSiteType() == 3 || StringUtils.isEmpty(forum.getUserName())) {
                continue;
            }
            ForumStatus forumStatus = new ForumStatus(activity);
            forumStatus.tapatalkForum = forum;
            queue.enqueue(new MessageTask(forumStatus, activity, start, count));
            queued++;
        }
        queue.resume();
        return queued;
    }

    /** Tasks not yet started are skipped. */
    public void cancel() {
        if (queue != null) {
            queue.pause();
        }
    }
}
