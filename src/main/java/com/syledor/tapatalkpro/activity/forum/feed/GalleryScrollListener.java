package com.syledor.tapatalkpro.activity.forum.feed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the gallery for its next page while the grid is scrolled down.
 */
class GalleryScrollListener extends RecyclerView.OnScrollListener {
    private final FeedGalleryActivity activity;

    GalleryScrollListener(FeedGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls can reach the end; loadMore itself checks the position.
        if (dy > 0) {
            activity.loadMore();
        }
    }
}
