/*
 * Hides the follow-forum card and its top shadow on click. It then saves the current time under a
 * preference key built from a fixed prefix and the forum status id, so each forum keeps its own
 * dismiss time.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

import com.syledor.tapatalkpro.util.PreferenceUtil;

class FollowTipDismissListener implements View.OnClickListener {
    final SubforumFragment owner;

    FollowTipDismissListener(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        this.owner.followForumCardView.setVisibility(View.GONE);
        this.owner.topShadow.setVisibility(View.GONE);
        PreferenceUtil.saveCurrentTime(this.owner.hostActivity, new StringBuilder("last_dismiss_forum_follow_tip_time_mills_").append(this.owner.forumStatus.getId()).toString());
    }
}
