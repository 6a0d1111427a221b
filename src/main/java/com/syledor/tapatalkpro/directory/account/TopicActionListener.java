/*
 * Dialog button handler that maps a string action key to one of the owning fragment's navigation
 * calls, then cancels the dialog. newtopic and guest_newtopic both open a new topic with the
 * captured title, sub opens the captured subforum id, and the two follows keys share one call.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.TapatalkForum;

class TopicActionListener
        implements DialogInterface.OnClickListener {
    final FollowingGroupsFragment owner;
    final String action;
    final TapatalkForum forum;
    final String subforumId;
    final String topicTitle;

    TopicActionListener(FollowingGroupsFragment owner, String action, TapatalkForum forum, String topicTitle, String subforumId) {
        this.owner = owner;
        this.action = action;
        this.forum = forum;
        this.topicTitle = topicTitle;
        this.subforumId = subforumId;
    }

    public void onClick(DialogInterface dialog, int which) {
        // An unmatched key opens nothing but still reaches cancel, and because equals is called on
        // the literals, a null action is simply unmatched.
        if (("newtopic".equals(action) || "guest_newtopic".equals(action))) {
            owner.openNewTopic(forum, topicTitle);
        } else if ("sub".equals(action)) {
            owner.openSubforum(forum, subforumId);
        } else if ("top_topic".equals(action)) {
            owner.openTopTopic();
        } else if ("follows_tt_topic".equals(action) || "follows_topic".equals(action)) {
            owner.openFollowsTopic();
        }
        dialog.cancel();
    }
}
