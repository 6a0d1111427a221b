/*
 * On click, calls the owning fragment's followForum; the clicked view itself is not used.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final SubforumFragment owner;

    ReloadClickListener(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        this.owner.followForum();
    }
}
