package com.syledor.tapatalkpro.chat;

import android.view.View;

/**
 * Clears the search input and restores the lists from their caches.
 */
class SearchClearListener implements View.OnClickListener {
    final ChatSearchUserActivity activity;

    SearchClearListener(ChatSearchUserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.searchInput.setText("");
        // The lists are cleared and refilled in place, so anything holding these list objects sees
        // the change.
        this.activity.searchResults.clear();
        this.activity.searchResultIds.clear();
        this.activity.displayedUsers.clear();
        this.activity.displayedUsers.addAll(this.activity.cachedUsers);
        this.activity.displayedForumUsers.clear();
        this.activity.displayedForumUsers.addAll(this.activity.cachedForumUsers);
        this.activity.displayedFollowUsers.clear();
        this.activity.displayedFollowUsers.addAll(this.activity.cachedFollowUsers);
        // Redraws once, after all three lists are restored.
        this.activity.refreshList();
    }
}
