/*
 * Handles a loaded sticky feed. A non-null feed goes through the owning fragment's feedData with
 * code 13, and a non-empty result is appended to its announcements list. Message 1 is sent to the
 * fragment's handler in every case, including a null feed.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.api.StickyTopicLoader;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;

import java.util.ArrayList;
import java.util.Collection;

class StickyLoadCallback implements StickyTopicLoader.TopicCallback {
    final SubforumFragment owner;

    StickyLoadCallback(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onTopicLoaded(TopicFeedState feedState) {
        if (feedState != null) {
            ArrayList<Topic> stickies = this.owner.feedData(feedState, 13);
            if (!StringUtils.isEmpty((Collection)stickies)) {
                this.owner.announcements.addAll(stickies);
            }
        }
        this.owner.handler.sendEmptyMessage(1);
    }
}
