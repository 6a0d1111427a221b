/*
 * On every scroll, checks whether the visible rows reach the end of the list. If the owning
 * fragment is neither loading nor finished, it marks it loading, shows the adapter's loading
 * indicator and asks for the next page with loadTopics(false).
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import androidx.recyclerview.widget.RecyclerView;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final SubforumFragment owner;

    LoadMoreScrollListener(SubforumFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItem = this.owner.layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = this.owner.layoutManager.getChildCount();
        int totalItemCount = this.owner.layoutManager.getItemCount();
        // For example, first visible 10 with 8 visible rows and 18 items gives 18 >= 18, so it
        // loads. A sum of 0 means an empty layout, which never triggers.
        boolean loadMore = visibleItemCount + firstVisibleItem != 0 && visibleItemCount + firstVisibleItem >= totalItemCount;
        if (loadMore && !this.owner.loading && !this.owner.loadedAll) {
            // Setting loading before the request stops later scroll events from starting a second
            // one. No further page loads until the fragment clears the flag.
            this.owner.loading = true;
            this.owner.adapter.showTapatalkLoading();
            this.owner.loadTopics(false);
        }
    }
}
