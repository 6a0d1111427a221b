/*
 * View click handler that forwards the clicked view to the owning fragment's openItemMenu with the
 * fixed arguments 0 and 16.
 */
package com.syledor.tapatalkpro.directory.account;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {
    final FollowingGroupsFragment owner;

    OwnerClickListener(FollowingGroupsFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.openItemMenu(v, 0, 16);
    }
}
