/*
 * Pager adapter that serves a caller-supplied list of fragments by index, with the page count
 * taken from the list's size.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syledor.tapatalkpro.ui.base.BaseFragment;

import java.util.List;

public class TabFragmentPagerAdapter<T extends BaseFragment> extends androidx.fragment.app.FragmentStatePagerAdapter{

    List<T> fragments;
    /**
     * The list is stored as passed, so getItem and getCount read it directly on every call.
     */
    public TabFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragments = fragments;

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
    public Parcelable saveState() {
        // Returning null means this adapter saves no page state to hand back for restoration.
        return null;
    }
}
