package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.api.TopicReadMarker;
import com.syledor.tapatalkpro.bean.Topic;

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
     * The topic is removed by object, but the row refresh uses the position captured when the
     * dialog was built.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new TopicReadMarker(owner.activity, owner.forumStatus).markTopicRead(topic.getId(), false);
        owner.adapter.getItems().remove(topic);
        owner.adapter.notifyItemChanged(position);
    }
}
