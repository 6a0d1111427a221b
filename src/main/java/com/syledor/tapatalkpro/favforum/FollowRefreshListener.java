/*
 * Pull-to-refresh hook that forces a reload. The reload resets the fragment's page to 1, so the
 * adapter's items are replaced rather than appended.
 */
package com.syledor.tapatalkpro.favforum;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class FollowRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ProfileFollowFragment fragment;

    FollowRefreshListener(ProfileFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadFollowing(true);
    }
}
