/*
 * Receives the forum status fetched by FeedItemActions.runFeedAction and performs the server side
 * of the chosen action, reading the topic, forum, user id and adapter from the owning
 * FeedItemActions. A null status or a fetch error does nothing, so list changes the caller already
 * made stay in place even when the server step never runs.
 */
package com.syledor.tapatalkpro.directory.feed;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;
import com.syledor.tapatalkpro.callback.TopicSubscriptionManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tools.DataChangeListener;

class ForumStatusCallback implements ForumEngineTask.ForumStatusCallback {
    final FeedItemActions owner;
    final String actionType;

    ForumStatusCallback(FeedItemActions owner, String actionType) {
        this.owner = owner;
        this.actionType = actionType;
    }

    @Override
    public void onSuccess(ForumStatus status) {
        if (status == null) {
            return;
        }

        // The subforum and topic cases read owner.topic, so they work only for cards opened
        // through setTopic.
        switch (actionType) {
            case "un_subscribe_subforum":
                SubforumSubscriptionManager manager = new SubforumSubscriptionManager(owner.activity);
                Subforum subforum = new Subforum();
                subforum.setSubforumId(owner.topic.getForumId());
                manager.unsubscribeForum(status, subforum);
                manager.removeSubscribedForum(owner.forum, subforum);
                break;
            case "un_subscribe_topic":
                TopicSubscriptionManager topicSubscriptionManager = new TopicSubscriptionManager(owner.activity);
                topicSubscriptionManager.unsubscribeTopic(status, owner.topic);
                break;
            case "un_follow_user":
                DataChangeListener adapter = owner.adapter;
                // The adapter is refreshed right away without waiting for the unfollow result;
                // only a failure is reported, as a toast.
                new FollowRequester(owner.activity, status).unfollowUser(status.getForumId(), owner.userId, "", new ToastErrorCallback(owner));

                if (adapter != null && adapter instanceof FeedCardAdapter) {
                    ((FeedCardAdapter) adapter).notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int error, String message) {

    }
}
