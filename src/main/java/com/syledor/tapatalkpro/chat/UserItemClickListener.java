/*
 * Click handler for one user row. It hands the UserBean it was built with to the adapter
 * listener's inviteUser, and does nothing while that listener is null.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

import com.syledor.tapatalkpro.bean.UserBean;

class UserItemClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final UserBean user;

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.inviteUser(user);
        }
    }

    UserItemClickListener(UserListAdapter userlistadapter, UserBean userbean) {
        adapter = userlistadapter;
        user = userbean;
    }
}
