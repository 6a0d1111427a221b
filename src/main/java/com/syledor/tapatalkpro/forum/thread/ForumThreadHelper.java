package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

/**
 * Made when the signed-in user has posted a new topic: the forum subscribes its author to it, so
 * the subscribed list of the forum's home reloads when next shown.
 */
public class ForumThreadHelper {
    private final Activity activity;
    private final ForumStatus forumStatus;

    public ForumThreadHelper(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        SlidingMenuActivity.subscriptionChanged = true;
    }
}
