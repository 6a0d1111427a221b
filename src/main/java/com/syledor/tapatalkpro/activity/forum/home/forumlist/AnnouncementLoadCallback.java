/*
 * Takes a loaded announcement feed and turns it into topics through the owning fragment's feedData
 * with code 12. It flags every resulting topic as an announcement and appends them to the
 * fragment's stickyTopics list. It then always posts message 3 to the fragment's handler, whether
 * the list came back empty or not.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.api.AnnouncementTopicLoader;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class AnnouncementLoadCallback implements AnnouncementTopicLoader.TopicCallback {
    final SubforumFragment owner;

    AnnouncementLoadCallback(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onLoaded(TopicFeedState feedState) {
        ArrayList<Topic> announcements = this.owner.feedData(feedState, 12);
        if (!StringUtils.isEmpty((Collection)announcements)) {
            Iterator<Topic> iterator = announcements.iterator();
            while (iterator.hasNext()) {
                Topic topic = iterator.next();
                // The isAnn flag makes ForumListAdapter give these topics view type 3 with the
                // announcement icon.
                topic.setAnn(true);
            }
            this.owner.stickyTopics.addAll(announcements);
        }
        this.owner.handler.sendEmptyMessage(3);
    }
}
