/*
 * Starts paging in FollowListFragment when the list is scrolled to its last item, reading the
 * fragment's layoutManager and its isLoading and endReached flags.
 */
package com.syledor.tapatalkpro.directory.follow;

import androidx.recyclerview.widget.RecyclerView;

class FollowScrollListener extends RecyclerView.OnScrollListener {
    final FollowListFragment fragment;

    FollowScrollListener(FollowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItems = fragment.layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = fragment.layoutManager.getChildCount();
        int totalItemCount = fragment.layoutManager.getItemCount();
        // The end counts as reached when the first visible position plus the visible child count
        // covers the item count, for example 15 + 5 >= 20; a sum of zero never counts.
        boolean lastItem = (firstVisibleItems + visibleItemCount) != 0 && (firstVisibleItems + visibleItemCount) >= totalItemCount;
        // The flags block repeated loadMore calls while a load is running or once the fragment has
        // flagged the end.
        if (lastItem && !fragment.isLoading && !fragment.endReached) {
            fragment.loadMore();
        }
    }
}
