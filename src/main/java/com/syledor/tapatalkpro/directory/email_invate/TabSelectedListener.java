package com.syledor.tapatalkpro.directory.email_invate;

import com.google.android.material.tabs.TabLayout;

/**
 * Only one callback acts: it sets viewPager's current item from the tab. The other two are empty.
 */
class TabSelectedListener implements TabLayout.d_2 {
    final EmailContactActivity activity;

    @Override
    public void a(TabLayout.Tab tab) {

    }

    @Override
    public void b(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.c());
    }

    @Override
    public void c(TabLayout.Tab tab) {

    }

    TabSelectedListener(EmailContactActivity activity) { this.activity = activity; }
}
