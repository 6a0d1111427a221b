/*
 * Pager adapter that serves a fixed list of search fragments with matching tab titles. Position i
 * maps to fragments[i] and titles[i], so titles must cover every fragment, in the same order.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syledor.tapatalkpro.util.toolkit.TabFragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends TabFragmentPagerAdapter {
    private List<BaseSearchFragment> searchFragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<BaseSearchFragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.searchFragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the pre-built instance rather than creating one, so a page is always the same
        // fragment object.
        return searchFragments.get(position);
    }

    @Override
    public int getCount() {
        return searchFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
