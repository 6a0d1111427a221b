/*
 * Passes a UserSearchHelper result to the ChatInviteFragment that owns the SearchTextWatcher,
 * replacing the list contents and removing the loading header. Checking the username against
 * searchText stops a slow, older search from overwriting newer results.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

class SearchResultCallback implements UserSearchHelper.SearchCallback {
    final SearchTextWatcher watcher;

    SearchResultCallback(SearchTextWatcher watcher) {
        this.watcher = watcher;
    }

    /** Shows the found users, unless the search text has changed since this search started. */
    @Override
    public void onSearchFinished(String username, List<UserBean> users) {
        ChatInviteFragment fragment = watcher.fragment;
        if (username == null || !username.equals(fragment.searchText)) {
            return;
        }
        fragment.removeLoadingHeader();
        fragment.userList.clear();
        if (users != null) {
            fragment.userList.addAll(users);
        }
        fragment.userAdapter.notifyDataSetChanged();
    }
}
