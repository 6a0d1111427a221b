package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tapatalkpro.account.TopicModeratorActions;
import com.syledor.tapatalkpro.net.EngineResponse;

/**
 * Tells the helper the request is done after every moderation response, whether it succeeded or not.
 */
class ForumListResponseCallback implements TopicModeratorActions.ModerationCallback {

    final TopicModerationHelper forumList;

    ForumListResponseCallback(TopicModerationHelper forumList) {
        this.forumList = forumList;
    }

    @Override
    public void onResult(EngineResponse response) {
        forumList.notifyComplete();
    }
}
