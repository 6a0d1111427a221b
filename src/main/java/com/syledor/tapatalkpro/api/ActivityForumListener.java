/*
 * Handles a forum list result for an activity: it hides a ForumActivity's progress, then reports
 * the first forum to the ForumResultListener and opens it in that activity.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

final class ActivityForumListener implements ForumLoader.ForumListCallback {
    final Activity activity;
    final ForumResultListener callback;

    ActivityForumListener(Activity activity, ForumResultListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
        if (activity instanceof ForumActivity) {
            ((ForumActivity)activity).dismissProgress();
        }
        // An empty list still hides the progress, but the callback is not told and nothing opens.
        if(forums.size() == 0) return;
        TapatalkForum tapatalkForum = forums.get(0);

        callback.onForumSelected(tapatalkForum);
        tapatalkForum.openTapatalkForum(activity);
    }
}
