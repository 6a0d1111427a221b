/*
 * Moves the members pager to page 1 and highlights the Pending tab when that tab is clicked; it is
 * attached only when page 1 exists.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.view.View;

class PendingTabClickListener implements View.OnClickListener {
    final MembersContainerActivity activity;

    PendingTabClickListener(MembersContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.viewPager.setCurrentItem(1);
        activity.selectTab(1);
    }
}
