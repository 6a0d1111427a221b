package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;

/**
 * The feed adapter of a thread's posts. FeedAdapter gives it the card-style loading row.
 */
public class ThreadFeedAdapter extends FeedAdapter {

    public ThreadFeedAdapter(Activity activity, ForumStatus forumStatus) {
        super(activity, forumStatus);
    }
}
