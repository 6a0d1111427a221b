/*
 * Turns a pull-to-refresh gesture into a subscribed-topics refresh with the spinner kept showing.
 */
package com.syledor.tapatalkpro.forumhome;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SubscribeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final SubscribeTopicFragment fragment;

    SubscribeRefreshListener(SubscribeTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshTopics(true);
    }
}
