/*
 * Keeps the tab highlight in step with the members pager by passing each newly selected page index
 * to selectTab.
 */
package com.syledor.tapatalkpro.forum.home.people;

import androidx.viewpager.widget.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MembersContainerActivity activity;

    TabPageChangeListener(MembersContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress is ignored; only the settled page matters.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position);
    }
}
