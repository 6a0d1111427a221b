/*
 * Receives the result of the approveTopic request that TopicMenuHandler sends, and calls
 * notifyComplete on the shared TopicModerationHelper whether or not the response reports success.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.net.EngineResponse;

class TopicApproveCallback implements TopicModeratorActions.ModerationCallback {
    final TopicModerationHelper controller;

    TopicApproveCallback(TopicModerationHelper controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(EngineResponse response) {
        controller.notifyComplete();
    }
}
