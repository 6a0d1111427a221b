/*
 * Forwards a swipe-to-refresh gesture to the fragment it was built with, which does the actual
 * reload.
 */
package com.syledor.tapatalkpro.feedlist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final TopicListFragment fragment;

    RefreshListener(TopicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
