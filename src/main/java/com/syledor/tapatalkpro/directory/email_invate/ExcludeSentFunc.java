/*
 * Map step of the invite search stream. It removes from each queried contact list every email
 * already recorded in sentEmails before the list reaches page 0.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Func1;

class ExcludeSentFunc implements Func1 {
    final EmailContactActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    public Object call(Object allContacts) {
        return activity.excludeSentContacts((List<UserBean>) allContacts);
    }

    ExcludeSentFunc(EmailContactActivity activity) { this.activity = activity; }
}
