package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;

/**
 * The topic was shown as undeleted before the request; if the forum refuses, it is marked deleted
 * again. Either way the helper is told the request is done.
 */
class TopicUndeleteCallback implements TopicModeratorActions.ModerationCallback {
    final TopicModerationHelper controller;
    final Topic topic;

    TopicUndeleteCallback(TopicModerationHelper controller, Topic topic) {
        this.controller = controller;
        this.topic = topic;
    }

    @Override
    public void onResult(EngineResponse response) {
        if (response == null || !response.isSuccess()) {
            topic.setDeleted(true);
        }
        controller.notifyComplete();
    }
}
