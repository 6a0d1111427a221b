package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.net.EngineResponse;

/**
 * Tells the helper the request finished, whatever the answer.
 */
class TopicCloseCallback implements TopicModeratorActions.ModerationCallback {
    final TopicModerationHelper controller;

    TopicCloseCallback(TopicModerationHelper controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(EngineResponse response) {
        controller.notifyComplete();
    }
}
