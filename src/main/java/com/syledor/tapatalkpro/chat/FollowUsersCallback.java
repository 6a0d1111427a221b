/*
 * Receives followed users for the invite screen and adds them to the fragment's fetched list, then
 * clears its pending flag and refreshes the list. Results arriving while a search text is entered
 * are dropped, so they don't mix into search results.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;

import java.util.ArrayList;

class FollowUsersCallback implements FollowListFetcher.FollowListCallback {
    final ChatInviteFragment owner;

    FollowUsersCallback(ChatInviteFragment owner) {
        this.owner = owner;
    }
    public void onUsersLoaded(ArrayList<UserBean> users) {
        String tag = ChatInviteFragment.TAG;
        if (this.owner.searchText != null && this.owner.searchText.length() > 0)
            return;

        owner.fetchedUsers.addAll(users);
        // Clears the followers flag so a later load can request again.
        owner.followersRequested = false;
        owner.updateUserList();
    }
}
