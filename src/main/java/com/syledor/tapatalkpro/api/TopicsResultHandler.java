/*
 * Receives sticky topics for a TopicListLoader. A non-empty batch is appended to the owner's list,
 * and the topics listener is called with false. The owner's onLoadFinished runs even when the
 * batch is empty or null.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.xml.TopicFeedState;

import java.util.ArrayList;

class TopicsResultHandler implements StickyTopicLoader.TopicCallback {
    final TopicListLoader owner;

    TopicsResultHandler(TopicListLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onTopicLoaded(TopicFeedState state){
        ArrayList<Topic> topicArrayList = (ArrayList) state.getTopics();
        if(topicArrayList != null && topicArrayList.size() > 0){
            owner.topics.addAll(topicArrayList);
            owner.topicsListener.onTopicsLoaded(owner.topics, false);
        }
        owner.onLoadFinished();
    }
}
