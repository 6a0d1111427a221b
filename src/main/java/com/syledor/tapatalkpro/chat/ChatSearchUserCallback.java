/*
 * Fills a ChatSearchUserActivity's following lists when a UserListLoader finishes. A non-null
 * result replaces followingUsers and followingFiltered, refreshes the adapter with its loading
 * item removed and added again, then loads cached users; a null result falls back to
 * loadFollowingUsers.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.UserListLoader;

import java.util.List;

class ChatSearchUserCallback implements UserListLoader.Callback {
    final ChatSearchUserActivity activity;

    @Override
    public void onUsersLoaded(List<UserBean> users) {
        if (users != null) {
            this.activity.followingUsers.clear();
            this.activity.followingUsers.addAll(users);
            this.activity.followingFiltered.clear();
            this.activity.followingFiltered.addAll(this.activity.followingUsers);
            this.activity.refreshAdapter();
            this.activity.userAdapter.removeLoadingItem();
            this.activity.userAdapter.addLoadingItem();
            this.activity.userAdapter.notifyDataSetChanged();
            this.activity.loadCachedUsers();
        } else {
            this.activity.loadFollowingUsers();
        }
    }

    ChatSearchUserCallback(ChatSearchUserActivity activity) {
        this.activity = activity;
    }
}
