/*
 * Takes an invite click for one email and sends the invitation through the fragment's InviteApi
 * with the fragment's sender details. It also records the email so that a reloaded list keeps it
 * marked invited. Empty emails are ignored.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.syledor.tapatalkpro.util.StringUtils;

class InviteEmailListener implements PersonListAdapter.InviteListener {
    final InviteFragment fragment;

    InviteEmailListener(InviteFragment fragment) {
        this.fragment = fragment;
    }

    public void inviteEmail(String email) {
        if (!StringUtils.isEmpty((CharSequence) email)) {
            fragment.presenter.sendInvites(email, fragment.senderUsername, fragment.senderEmail);
            fragment.invitedEmails.add(email);
        }
    }
}
