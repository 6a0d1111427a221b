/*
 * flatMap step of the contact-loading chain. It passes the joined email string to
 * InviteApi.searchEmails, whose emitted users reach ContactsSubscriber.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import rx.functions.Func1;

class InviteQueryFunc implements Func1 {
    final EmailContactActivity activity;

    @Override
    public Object call(Object emails) {
        return activity.contactLoader.searchEmails((String) emails);
    }

    InviteQueryFunc(EmailContactActivity activity) { this.activity = activity; }
}
