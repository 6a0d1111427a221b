/*
 * Broadcasts a refetched topic's id and title as an update_topic_title EventMessage through
 * ForumUtils.postEvent. A null topic or an error result sends nothing. The listener holds no
 * state, so a fresh instance can serve each request.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.ForumUtils;

class TopicTitleUpdateListener implements PostModerationApi.ThreadResultListener {
    @Override
    public void onTopicResult(Topic topic, String error) {
        if (topic != null) {
            String topicId = topic.getId();
            String title = topic.getTitle();
            EventMessage mEventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|update_topic_title");
            mEventMessage.getParams().put("topicid", topicId);
            mEventMessage.getParams().put("topictitle", title);
            ForumUtils.postEvent(mEventMessage);
        }
    }

    @Override
    public void onResultError(boolean result, String resultText, String errorMessage) {

    }
}
