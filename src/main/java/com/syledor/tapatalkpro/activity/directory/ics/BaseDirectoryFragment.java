package com.syledor.tapatalkpro.activity.directory.ics;

import com.syledor.tapatalkpro.ui.base.BaseFragment;

/**
 * Base of the fragments shown as tabs or pages of the forum and directory screens. The hooks
 * below do nothing here; a page overrides those it supports.
 */
public class BaseDirectoryFragment extends BaseFragment {

    /**
     * Called when the user taps the tab of this page while it is already showing: the page goes
     * back to the top.
     */
    public void onTabReselected() {
        scrollToTop();
    }

    /** Reloads the page's content. */
    public void refresh() {
    }

    /** Reloads the page's data; same as refresh unless a page tells them apart. */
    public void refreshData() {
        refresh();
    }

    /** Scrolls the page's list to its first item. */
    public void scrollToTop() {
    }

    /** Scrolls the page's list smoothly to its last item. */
    public void smoothScrollToEnd() {
    }

    /** Scrolls the content of the page showing inside this one to its top. */
    public void scrollContentToTop() {
        scrollToTop();
    }
}
