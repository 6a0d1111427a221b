/*
 * Loads the next page of chat user search results when the list is scrolled to its end, reading
 * and driving the search state held in fields of ChatSearchUserActivity.
 */
package com.syledor.tapatalkpro.chat;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.StringUtils;

class ChatSearchScrollListener extends RecyclerView.OnScrollListener {
    final ChatSearchUserActivity activity;

    ChatSearchScrollListener(ChatSearchUserActivity ac) {
        activity = ac;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // lastItem is true when the first visible position plus the visible count reaches the
        // total and that sum is not zero: first 15, 5 visible, 20 items gives 20 ≥ 20, so it is
        // true.
        int pastVisiblesItems = activity.layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = activity.layoutManager.getChildCount();
        int totalItemCount = activity.layoutManager.getItemCount();
        boolean lastItem = pastVisiblesItems + visibleItemCount != 0
                && pastVisiblesItems + visibleItemCount >= totalItemCount;

        if (activity.isSearching) {
            if (StringUtils.isEmpty(activity.searchQuery)) return;
            // The loading row moves to the end while the next page loads.
            if (lastItem && activity.hasMoreResults && !activity.canLoadMore) {
                activity.userAdapter.removeLoadingItem();
                activity.userAdapter.addLoadingItem();
                activity.userAdapter.notifyDataSetChanged();
                activity.loadMoreResults();
            }
        }
    }
}
