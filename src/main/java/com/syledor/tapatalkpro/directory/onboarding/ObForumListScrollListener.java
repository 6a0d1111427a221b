/*
 * Pages the forum list: when the user scrolls down to the end, it asks the activity to load more
 * forums.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import androidx.recyclerview.widget.RecyclerView;

class ObForumListScrollListener extends RecyclerView.OnScrollListener {
    final ObForumListActivity activity;

    ObForumListScrollListener(ObForumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {//check for scroll down
            // Nothing is requested while a load is running, after an empty result, or while page
            // is 1.
            if (activity.loading || activity.isEmptyResult || activity.page == 1) {
                return;
            }

            int first = activity.layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = activity.layoutManager.getChildCount();
            int totalItemCount = activity.layoutManager.getItemCount();

            // Loads more once the visible range reaches the end. For example, first position 8
            // plus 5 visible children against 13 items gives 13 >= 13, so a load starts.
            boolean isLoadMore = visibleItemCount + first != 0 && visibleItemCount + first >= totalItemCount;

            if (isLoadMore && activity.page != 1) {
                activity.loadForums();
            }
        }
    }
}
