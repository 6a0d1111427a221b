/*
 * Runs as the doOnNext step of the contact-loading chain and receives the full device contact list
 * before any emails are looked up. It stores that list and fills the invite page with it.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.functions.Action1;

class ContactsLoadedAction implements Action1 {
    final EmailContactActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    public void call(Object contacts) {
        List<UserBean> users = (List<UserBean>) contacts;
        // An empty result leaves the earlier allContacts in place and shows the friends page
        // empty.
        if (StringUtils.isEmptyList(users)) {
            activity.updateFragment(activity.tabFragments[1], users);
        } else {
            activity.allContacts = users;
        }
        activity.updateFragment(activity.tabFragments[0], activity.allContacts);
    }

    ContactsLoadedAction(EmailContactActivity activity) {
        this.activity = activity;
    }
}
