/*
 * Moves the pager to the tab the user selects. Reselecting or leaving a tab does nothing. Page
 * content is refreshed by PageChangeListener when the pager changes page.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import com.google.android.material.tabs.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final EmailContactActivity activity;

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    TabSelectedListener(EmailContactActivity activity) { this.activity = activity; }
}
