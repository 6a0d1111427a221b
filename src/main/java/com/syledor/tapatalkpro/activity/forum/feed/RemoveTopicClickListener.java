/*
 * Dialog button listener that takes one topic out of the feed. It calls the topic read marker with
 * the topic's id and false, removes the topic object from the adapter's items, deletes the topic's
 * cached row for this forum, and then signals that the row was removed.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.api.TopicReadMarker;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.DaoManager;

class RemoveTopicClickListener implements DialogInterface.OnClickListener {
    private final int position;
    private final Topic topic;
    private final ForumFeedFragment owner;

    RemoveTopicClickListener(ForumFeedFragment owner, Topic topic, int position) {
        this.owner = owner;
        this.topic = topic;
        this.position = position;
    }

    /**
     * The topic is removed by object, but the row removal uses the position captured when the
     * dialog was built.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new TopicReadMarker(owner.activity, owner.forumStatus).markTopicRead(topic.getId(), false);
        owner.adapter.getItems().remove(topic);
        DaoManager.getTopicDao().removeTopic(owner.forumStatus.getForumId(), topic.getId());
        owner.adapter.notifyItemRemoved(position);
    }
}
