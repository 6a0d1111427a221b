/*
 * Final step of the invite search stream. On the main thread it shows the queried contacts,
 * already stripped of matched emails, on page 0 through updateFragment.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Action1;

class InviteListAction implements Action1 {
    final EmailContactActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    public void call(Object contactsObject) {
        activity.updateFragment(activity.tabFragments[0], (List<UserBean>) contactsObject);
    }

    InviteListAction(EmailContactActivity activity) { this.activity = activity; }
}
