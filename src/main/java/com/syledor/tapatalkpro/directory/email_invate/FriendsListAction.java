/*
 * Final step of the friends search stream. On the main thread it shows the filtered friends on
 * page 1 through updateFragment, which also refreshes the snackbar.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Action1;

class FriendsListAction implements Action1 {
    final EmailContactActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    public void call(Object o) {
        List<UserBean> friends = (List<UserBean>) o;
        activity.updateFragment(activity.tabFragments[1], friends);
    }

    FriendsListAction(EmailContactActivity activity) { this.activity = activity; }
}
