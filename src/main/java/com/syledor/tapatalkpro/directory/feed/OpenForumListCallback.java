/*
 * Opens the first forum of a loaded forum list and ignores the others.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

final class OpenForumListCallback implements ForumLoader.ForumListCallback {
    final Activity activity;

    OpenForumListCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {

        // A null or empty list leaves the activity unchanged.
        if (null != forums && 0 < forums.size() ) {
            forums.get(0).openTapatalkForum(activity);
        }
    }
}
