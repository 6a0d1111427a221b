/*
 * Clears the user search: empties the search box, the search results and the displayed users,
 * refills each filtered list from its full source list, and refreshes the adapter.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
    final ChatSearchUserActivity activity;

    SearchClearListener(ChatSearchUserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Clearing the box alone would leave the result lists showing stale data.
        this.activity.searchEditText.setText("");
        this.activity.searchResults.clear();
        this.activity.displayedUsers.clear();
        this.activity.cachedFiltered.clear();
        // Each filtered list is cleared before it is refilled, so repeated clears never duplicate
        // entries.
        this.activity.cachedFiltered.addAll(this.activity.cachedUsers);
        this.activity.displayedCached.clear();
        this.activity.displayedCached.addAll(this.activity.cachedUsersList);
        this.activity.followingFiltered.clear();
        this.activity.followingFiltered.addAll(this.activity.followingUsers);
        // Runs last so the adapter sees all lists already restored.
        this.activity.refreshAdapter();
    }
}
