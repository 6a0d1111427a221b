/*
 * Map step of the contact-loading chain. It turns the loaded contact list into the comma-separated
 * email string that InviteQueryFunc sends to InviteApi.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

import rx.functions.Func1;

class EmailJoinFunc implements Func1 {
    final EmailContactActivity activity;

    @SuppressWarnings("unchecked")
    @Override
    public Object call(Object o) {
        List<UserBean> users = (List<UserBean>) o;
        return activity.joinEmails(users);
    }

    EmailJoinFunc(EmailContactActivity activity) { this.activity = activity; }
}
