package com.syledor.tapatalkpro.cache;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A forum's topics kept in the object cache (CacheManager2): the first page of its unread, latest
 * and participated tabs, which TopicListFragment stores under the forum's url, the tab and the
 * user, and shows again when the forum is opened.
 */
public class TopicDao {

    private static final String[] TABS = {"HOME_UNREADTAB_CACHE", "HOME_TIMELINETAB_CACHE", "HOME_PARTICIPATEDTAB_CACHE"};

    private final Context context;

    public TopicDao(Context context) {
        this.context = context;
    }

    /**
     * Takes the topic out of the forum's cached topic lists. The keys come from the forum's held
     * status (as TopicListFragment builds them); without one nothing is cached under its user yet.
     */
    public void removeTopic(String forumId, String topicId) {
        ForumStatus forumStatus = ForumStatusManager.getInstance().getForumStatus(Integer.parseInt(forumId));
        if (forumStatus == null) return;
        String nameOrId = StringUtils.isEmpty(forumStatus.getUserId())
                ? forumStatus.getCurrentUserName() : forumStatus.getUserId();
        CacheManager2 cache = CacheManager2.getInstance(context);
        for (String tab : TABS) {
            String key = forumStatus.getUrl() + tab + nameOrId;
            ArrayList<Object> topics = (ArrayList<Object>) cache.get(key);
            if (topics == null) continue;
            Iterator<Object> iterator = topics.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof Topic && topicId.equals(((Topic) item).getId())) iterator.remove();
            }
            cache.put(key, topics, -1);
        }
    }
}
