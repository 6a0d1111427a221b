/*
 * Feeds a tab pager from two parallel lists that are kept as passed, not copied. Page i shows
 * fragment i under title i. The page count comes only from the fragment list, so the title list
 * needs at least as many entries, or getPageTitle throws for the later pages.
 */
package com.syledor.tapatalkpro.directory.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The search tabs of TKSearchContainerActivity, titled in the same order.
 */
class SearchPagerAdapter extends FragmentPagerAdapter {
    private final List<SearchTabFragment> fragments;
    private final List<String> titles;

    SearchPagerAdapter(FragmentManager manager, List<SearchTabFragment> fragments, List<String> titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
