/*
 * Forwards a swipe-to-refresh gesture to the activity's refresh, which does nothing while a load
 * is already running.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final FeedGalleryActivity activity;

    RefreshListener(FeedGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refresh();
    }
}
