package com.syledor.tapatalkpro.ui.HideableToolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose "can the content scroll up" test is given by the screen, for
 * layouts where the scrolling list is not the direct child (headers, empty views, nested lists).
 * Without a callback it behaves like SwipeRefreshLayout.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Says whether the content can still scroll up; while it can, a pull scrolls instead of
     * refreshing.
     */
    public interface ChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    private ChildScrollUpCallback canChildScrollUp;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUp(ChildScrollUpCallback callback) {
        this.canChildScrollUp = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUp != null) {
            return canChildScrollUp.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    /**
     * Drops the callback and the refresh listener, which usually hold the screen, when the screen
     * goes away.
     */
    public void release() {
        canChildScrollUp = null;
        setOnRefreshListener(null);
    }
}
