package com.syledor.tapatalkpro.directory.feed;

import android.content.Context;

/**
 * The home feed's trending cards of the forums: a forum's card removed here is kept out of the
 * feed, as its forum is dismissed (DismissedForumStore) and the next feed pages leave it out.
 */
public class ForumTrendingCache {

    private final DismissedForumStore store;

    public ForumTrendingCache(Context context) {
        this.store = new DismissedForumStore(context);
    }

    public void remove(String forumId) {
        store.dismissForum(forumId);
    }
}
