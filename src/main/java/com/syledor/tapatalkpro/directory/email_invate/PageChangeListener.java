/*
 * Reloads a page with its full, unfiltered list whenever the pager settles on it.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final EmailContactActivity activity;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is rebuilt from allContacts minus sentEmails, and page 1 from friendsList.
        // updateFragment then replaces the blank subtitle with queryText, so the subtitle stays
        // blank only while no search text is set.
        if (position == 0) {
            activity.tabFragments[0].applySubtitle("");
            activity.updateFragment(activity.tabFragments[0],
                    activity.excludeSentContacts(activity.allContacts));
        } else if (position == 1) {
            activity.tabFragments[1].applySubtitle("");
            activity.updateFragment(activity.tabFragments[1], activity.friendsList);
        }
    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    PageChangeListener(EmailContactActivity activity) { this.activity = activity; }
}
