/*
 * Receives liked-by users for the invite screen and adds them to the fragment's fetched list, then
 * clears the following-request flag and refreshes the list. Results arriving while a search text
 * is entered are dropped so they don't mix into search results.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;

import java.util.ArrayList;

class LikeUsersCallback implements FollowListFetcher.FollowListCallback {
    final ChatInviteFragment owner;

    LikeUsersCallback(ChatInviteFragment owner) {
        this.owner = owner;
    }

    public void onUsersLoaded(ArrayList<UserBean> users) {
        String tag = ChatInviteFragment.TAG;
        if (this.owner.searchText != null && this.owner.searchText.length() > 0)
            return;

        owner.fetchedUsers.addAll(users);
        // Clears the following flag so a later load can request again.
        owner.followingRequested = false;
        owner.updateUserList();
    }
}
