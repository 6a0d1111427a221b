/*
 * Passes the recycler's scroll-to-end signal on as a non-forced load, which keeps the current page
 * number and appends the next page.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.util.toolkit.TkRecyclerView;

class FollowLoadMoreListener implements TkRecyclerView.RecyclerLoadingListener {
    private final ProfileFollowFragment fragment;

    FollowLoadMoreListener(ProfileFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadFollowing(false);
    }
}
