/*
 * Keeps the welcome card's indicator dots in step with the pager by enabling the selected page's
 * dot and disabling the previous one. It uses the builder's currentPage as the shared record of
 * which dot is on.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import androidx.viewpager.widget.ViewPager;

class WelcomePageChangeListener implements ViewPager.OnPageChangeListener  {

    final WelcomeCardViewHolder.WelcomePageBuilder pageBuilder;

    WelcomePageChangeListener(WelcomeCardViewHolder.WelcomePageBuilder pageBuilder) {
        this.pageBuilder = pageBuilder;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving from page 0 to 2 enables dot 2, disables dot 0 and stores 2. The new dot
        // is enabled before the old one is cleared.
        this.pageBuilder.indicator.getChildAt(position).setEnabled(true);
        this.pageBuilder.indicator.getChildAt(pageBuilder.currentPage).setEnabled(false);
        pageBuilder.currentPage = position;
    }
}
