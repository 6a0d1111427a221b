/*
 * Opens the first forum of a loaded forum list and ignores the rest.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

final class OpenFirstForumCallback implements ForumLoader.ForumListCallback {
    final Activity activity;

    OpenFirstForumCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {

        // Does nothing when StringUtils.isEmpty reports the list as empty.
        if (!StringUtils.isEmpty(forums)) {
            forums.get(0).openTapatalkForum(activity);
        }
    }
}
