/*
 * Moves the members pager to page 0 and highlights the All tab when that tab is clicked.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.view.View;

class AllTabClickListener implements View.OnClickListener {
    final MembersContainerActivity activity;

    AllTabClickListener(MembersContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.viewPager.setCurrentItem(0);
        activity.selectTab(0);
    }
}
