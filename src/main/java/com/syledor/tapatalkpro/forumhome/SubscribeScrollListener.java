/*
 * Pages the subscribed-topics list. After each scroll it checks whether the last loaded row is on
 * screen and, if so, calls the fragment's loadTopics. The shared isLoadingMore and reachedEnd
 * flags block overlapping or pointless requests.
 */
package com.syledor.tapatalkpro.forumhome;

import androidx.recyclerview.widget.RecyclerView;

class SubscribeScrollListener extends RecyclerView.OnScrollListener {

    final SubscribeTopicFragment fragment;

    SubscribeScrollListener(SubscribeTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        int firstVisibleItemIndex = fragment.layoutManager.findFirstVisibleItemPosition();
        final int visibleItemCount = fragment.layoutManager.getChildCount();
        final int totalItemCount = fragment.layoutManager.getItemCount();
        final int lastItemIndex = firstVisibleItemIndex + visibleItemCount;

        // Example: first visible 15, 5 rows on screen and 20 total give 20 >= 20, so a load
        // starts. A sum of zero means no rows are laid out yet.
        final boolean loadMore = lastItemIndex != 0 && lastItemIndex >= totalItemCount;

        if (!loadMore) return;
        if (fragment.isLoadingMore || fragment.reachedEnd) {
            return;
        }
        // The flag is set before the call, so further scroll callbacks return early until a
        // successful page clears it.
        fragment.isLoadingMore = true;
        fragment.loadTopics();
    }
}
