package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import androidx.core.view.ViewCompat;

import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;

class ListScrollUpCallback implements MultiSwipeRefreshLayout.ChildScrollUpCallback {
    final SubforumFragment owner;

    ListScrollUpCallback(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean canChildScrollUp() {
        // An empty list reports that it cannot scroll up. Otherwise the topic list's own upward
        // scroll decides.
        if (this.owner.adapter.getItemCount() == 0) {
            return false;
        }
        return ViewCompat.canScrollVertically(this.owner.recyclerView, -1);
    }
}
