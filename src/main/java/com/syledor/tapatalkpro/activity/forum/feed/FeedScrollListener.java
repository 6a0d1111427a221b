/*
 * Scroll listener for the feed list that reports the adapter's visible item once scrolling comes
 * to rest, and drives paging while the user scrolls down.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.SubforumConverter;

class FeedScrollListener extends RecyclerView.OnScrollListener {

    private final ForumFeedFragment owner;

    FeedScrollListener(ForumFeedFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && owner.adapter.getVisibleItem() != null) {
            SubforumConverter.trackVisible(owner.activity, owner.adapter.getVisibleItem());
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls (positive dy) lead to a load, and none starts while the fragment's
        // loading flag is set.
        if (dy > 0) {
            if (!owner.loading) {
                owner.atBottom = ForumFeedFragment.isAtBottom(owner);
                if (owner.hasMore && owner.atBottom) {
                    owner.loadMore();
                } else if (owner.forumStatus.isLogin() && !owner.loadedOnce) {
                    owner.loadTopics();
                }
            }
        }

    }
}
