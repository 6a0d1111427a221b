/*
 * flatMap step of the invite search stream. It records the typed text as queryText, then runs
 * queryContacts with it on the io thread delivering the text.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import rx.functions.Func1;

class QueryContactsFunc implements Func1 {
    final EmailContactActivity activity;

    @Override
    public Object call(Object query) {
        activity.queryText = (String) query;
        return activity.queryContacts((String) query);
    }

    QueryContactsFunc(EmailContactActivity activity) { this.activity = activity; }
}
