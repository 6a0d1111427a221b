package com.syledor.tapatalkpro.directory.feed;

import android.content.Context;

import com.syledor.tapatalkpro.cache.CacheManager2;

/**
 * The cached trending data of a forum's trending card, kept per forum id.
 */
class ForumTrendingCache {

    private static final String KEY_PREFIX = "forum_trending_cache_";

    private final Context context;

    ForumTrendingCache(Context context) {
        this.context = context;
    }

    /**
     * Drops the cached trending data of the forum.
     */
    void remove(String forumId) {
        CacheManager2.getInstance(context).remove(KEY_PREFIX + forumId);
    }
}
