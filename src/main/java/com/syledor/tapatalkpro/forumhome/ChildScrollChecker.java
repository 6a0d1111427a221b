/*
 * Lets the pull-to-refresh layout start a refresh only when the subscribed-topics list is at its
 * top.
 */
package com.syledor.tapatalkpro.forumhome;

import androidx.core.view.ViewCompat;

import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;

class ChildScrollChecker implements MultiSwipeRefreshLayout.ChildScrollUpCallback {

    final SubscribeTopicFragment fragment;

    ChildScrollChecker(SubscribeTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canChildScrollUp() {
        // An empty list reports false, so a pull refreshes at once.
        if (fragment.topicAdapter.getItemCount() == 0) {
            return false;
        }
        return ViewCompat.canScrollVertically(fragment.recyclerView, -1);
    }
}
