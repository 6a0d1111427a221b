package com.syledor.tapatalkpro.activity.forum.more;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of the see-more list once its last item is on screen.
 */
class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final SeeMoreFragment owner;
    final LinearLayoutManager layoutManager;

    LoadMoreScrollListener(SeeMoreFragment owner, LinearLayoutManager layoutManager) {
        this.owner = owner;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // loading is set before the request, so later scroll events start no second load until
        // the page arrives.
        if (totalItemCount > 0 && lastVisible >= totalItemCount - 1 && !owner.loading) {
            owner.loading = true;
            owner.feedAdapter.showTapatalkLoading();
            owner.loadData();
        }
    }
}
