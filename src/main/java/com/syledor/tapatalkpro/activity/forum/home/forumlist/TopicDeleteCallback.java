package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;

class TopicDeleteCallback implements TopicModeratorActions.ModerationCallback {
    private final Topic topic;
    private final TopicModerationHelper parent;


    TopicDeleteCallback(TopicModerationHelper parent, Topic topic) {
        this.parent = parent;
        this.topic = topic;
    }
    @Override
    public void onResult(EngineResponse response) {
        // Whatever the response, this clears the topic's deleted flag and then tells the parent the
        // request is done.
        topic.setDeleted(false);
        parent.notifyComplete();
    }
}
