/*
 * Tab listener with no behaviour: the constructor keeps nothing from the ProfilePostsFragment it
 * receives, and every callback body is empty.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.google.android.material.tabs.TabLayout;

// Tab events are ignored.
class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    TabSelectedListener(ProfilePostsFragment profilePostsFragment) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
