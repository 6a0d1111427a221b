package com.syledor.tapatalkpro.directory.search;

import android.view.View;

import com.syledor.tapatalkpro.bean.UserBean;

/**
 * A tapped user row of SearchFollowUserActivity offers a chat or a private message with the user.
 */
class UserItemClickListener implements View.OnClickListener {
    final SearchFollowUserActivity.SearchUserAdapter adapter;
    final UserBean user;

    UserItemClickListener(SearchFollowUserActivity.SearchUserAdapter adapter, UserBean user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        ((SearchFollowUserActivity) v.getContext()).showChatOptionsDialog(user);
    }
}
