package com.syledor.tapatalkpro.activity.forum.profile;

import com.google.android.material.tabs.TabLayout;

// Tab events are ignored.
class TabSelectedListener implements TabLayout.d_2 {
    /**
     * The fragment argument is not stored. Page switching comes from setupWithViewPager.
     */
    TabSelectedListener(ProfilePostsFragment profilePostsFragment) {
    }

    @Override
    public void a(TabLayout.Tab tab) {

    }

    @Override
    public void b(TabLayout.Tab tab) {

    }

    @Override
    public void c(TabLayout.Tab tab) {

    }

}
