/*
 * On click, calls followForum on the owning fragment and ignores the clicked view.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final SubforumFragment owner;

    RetryClickListener(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        this.owner.followForum();
    }
}
