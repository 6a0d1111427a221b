/*
 * Keeps search recommendation data for one forum, writing the model to CacheManager2 under a key
 * derived from the forum id.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

public class SearchRecommendCache {
    private Context mContext;

    private ForumStatus forumStatus;

    /**
     * url and username stay empty when forumStatus or its tapatalkForum is null. Each construction
     * with a non-null forumStatus also deletes stored data for this forum id through DaoManager.
     */
    public SearchRecommendCache(Context context, ForumStatus forumStatus) {
        this.mContext = context;
        this.forumStatus = forumStatus;
        String url = "";
        String username = "";
        if (forumStatus != null && forumStatus.tapatalkForum != null) {
            url = forumStatus.getUrl();
            username = forumStatus.tapatalkForum.getLowerUserName();
        }

        String cachePath = CacheManager.getForumCachePath(mContext, url, username) +
                "/searchHistory.cache";
        ArrayList<String> topics = new ArrayList<>();
        if (forumStatus != null) {
            DaoManager.getInstance().delete(forumStatus.getForumId());
        }
    }

    public void cacheRecommendModel(ForumSearchRecommendModel model) {
        // A null model is ignored. forumStatus is dereferenced without a check, so this must only
        // be called on an instance constructed with a non-null forumStatus.
        if (model == null) return;
        String forumId = forumStatus.getForumId();
        // An empty forum id skips caching rather than writing under the bare prefix.
        if (!StringUtils.isEmpty(forumId)) {
            // The key is the prefix plus the forum id; for example, forum id "42" gives
            // forum_search_cache_42. Each forum therefore overwrites only its own entry.
            CacheManager2.getInstance(mContext).put("forum_search_cache_" + forumId, model, -1);
        }
    }

}
