/*
 * Used by TopicMenuHandler.approveTopicWithCallback for its approvePost request. Whatever the
 * result, success or failure, it calls notifyComplete on the TopicModerationHelper it was built
 * with.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.net.EngineResponse;

class TopicUnapproveCallback implements TopicModeratorActions.ModerationCallback {
    final TopicModerationHelper controller;

    TopicUnapproveCallback(TopicModerationHelper controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(EngineResponse response) {
        controller.notifyComplete();
    }
}
