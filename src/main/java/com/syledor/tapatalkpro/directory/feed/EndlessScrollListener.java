/*
 * Loads the next page of the profile feed when the base linear scroll listener asks for more, by
 * showing the adapter's loading row and calling loadFeed(false) on the owning fragment; the scroll
 * callbacks only defer to the base class.
 */
package com.syledor.tapatalkpro.directory.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.EndlessLinearScrollListener;

class EndlessScrollListener extends EndlessLinearScrollListener {
    final ProfileFragment owner;

    EndlessScrollListener(ProfileFragment owner, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.owner = owner;
    }

    @Override
    public void onLoadMore(int page) {
        // Skipped after the last page and while a refresh or another load is in progress, so
        // repeated scroll events do not start overlapping requests.
        if (owner.endReached || owner.refreshEnabled || owner.loading) {
            return;
        }
        owner.adapter.showTapatalkLoading();
        owner.loadFeed(false);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
