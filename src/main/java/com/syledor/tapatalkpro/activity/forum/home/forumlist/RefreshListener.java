/*
 * Starts refresh(false) on the owning fragment when the user pulls to refresh. Nothing is started
 * while a load is already running.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SubforumFragment owner;

    RefreshListener(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onRefresh() {
        if (!this.owner.loading) {
            this.owner.refresh(false);
        }
    }
}
