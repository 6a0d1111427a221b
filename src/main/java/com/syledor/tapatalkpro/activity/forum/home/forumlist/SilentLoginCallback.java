package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.net.EngineResponse;

/**
 * Ignores the response and tells the owner the request is done.
 */
class SilentLoginCallback implements TopicModeratorActions.ModerationCallback {
    final TopicModerationHelper owner;

    SilentLoginCallback(TopicModerationHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onResult(EngineResponse response) {
        this.owner.notifyComplete();
    }
}
