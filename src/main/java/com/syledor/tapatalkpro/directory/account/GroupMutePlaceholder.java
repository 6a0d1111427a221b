package com.syledor.tapatalkpro.directory.account;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * The mute button of a notification's dialog, routed to the owner by notification type:
 * newtopic and guest_newtopic mute the subforum, sub mutes the topic, top_topic turns off
 * recommended-topic pushes and both follows types turn off follow pushes.
 */
class GroupMutePlaceholder implements DialogInterface.OnClickListener {
    final FollowingGroupsFragment owner;
    final String action;
    final TapatalkForum forum;
    final String subforumId;
    final String topicId;

    GroupMutePlaceholder(FollowingGroupsFragment owner, String action, TapatalkForum forum, String subforumId, String topicId) {
        this.owner = owner;
        this.action = action;
        this.forum = forum;
        this.topicId = topicId;
        this.subforumId = subforumId;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (("newtopic".equals(action) || "guest_newtopic".equals(action))) {
            owner.muteSubforumById(forum, subforumId);
        } else if ("sub".equals(action)) {
            owner.muteTopicInForum(forum, topicId);
        } else if ("top_topic".equals(action)) {
            owner.disableRecommendedTopicPush();
        } else if ("follows_tt_topic".equals(action) || "follows_topic".equals(action)) {
            owner.disableFollowPush();
        }
        // The dialog is cancelled after every click, even when no action matches.
        dialog.cancel();
    }
}
