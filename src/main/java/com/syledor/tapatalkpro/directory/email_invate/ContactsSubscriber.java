/*
 * Receives the users that the email lookup returns at the end of the contact-loading chain. It
 * records them as friends, records their emails as matched, and then refreshes both pages. On
 * error it only switches pages that are still empty to their empty state.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.Subscriber;

class ContactsSubscriber extends Subscriber {
    final EmailContactActivity activity;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Exceptions thrown while updating the fragments are caught and dropped here.
        try {
            if (activity.tabFragments[1] != null && activity.tabFragments[0] != null) {
                if (!activity.tabFragments[1].hasUsers()) {
                    activity.tabFragments[1].showEmptyState();
                }
                if (!activity.tabFragments[0].hasUsers()) {
                    activity.tabFragments[0].showEmptyState();
                }
            }
        } catch (Exception ignore) {}
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object usersObject) {
        List<UserBean> users = (List<UserBean>) usersObject;
        // An empty result keeps the earlier friendsList and sentEmails, but both pages are still
        // refreshed below.
        if (!StringUtils.isEmptyList(users)) {
            for(UserBean user : users) {
                if (!StringUtils.isEmpty(user.getEmail())) {
                    activity.sentEmails.add(user.getEmail());
                }
            }
            activity.friendsList = users;
        }
        activity.updateFragment(activity.tabFragments[1], activity.friendsList);
        // The invite page is rebuilt from allContacts minus every email just added to sentEmails.
        // Contacts already found as users therefore drop out of it.
        activity.updateFragment(activity.tabFragments[0], activity.excludeSentContacts(activity.allContacts));
    }

    ContactsSubscriber(EmailContactActivity subscriberRef) {
        this.activity = subscriberRef;
    }
}
