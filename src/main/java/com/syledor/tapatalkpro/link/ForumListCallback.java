package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.action.directory.ForumListFetcher;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * Hands the first forum of a forum list reply to a single-forum listener, or null when the reply
 * has none.
 */
class ForumListCallback implements ForumListFetcher.ForumListCallback {
    final ForumLoader.ForumCallback listener;

    ForumListCallback(ForumLoader.ForumCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
        listener.onForumLoaded(forums != null && forums.size() > 0 ? forums.get(0) : null);
    }
}
