/*
 * A ListView that takes part in nested scrolling as a child. Each NestedScrollingChild method
 * forwards to one NestedScrollingChildHelper, which tracks the nested scrolling parent and relays
 * scroll and fling amounts to it, and the constructor turns nested scrolling on. The six
 * ScrollingView compute methods report 0 for every extent, offset and range.
 */
package com.syledor.tapatalkpro.ui;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ScrollingView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedMyListView extends ListView implements ScrollingView, NestedScrollingChild {
    /**
     * Field initializers run before the constructor body, so the helper already exists when the
     * constructor enables nested scrolling.
     */
    private final NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);
    @Override
    public int computeHorizontalScrollExtent() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Returns whether the parent consumed the fling; consumed tells the parent whether this
        // list itself scrolled in response.
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The parent writes how much of dx and dy it took into consumed, and this view's window
        // shift into offsetInWindow, before the list scrolls the remainder.
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Type 0 is ViewCompat.TYPE_TOUCH, and stopNestedScroll ends the same type, so starts and
        // stops here always pair on touch scrolls.
        return nestedHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll(0);
    }

    public NestedMyListView(Context context) {
        this(context, null);
    }

    public NestedMyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedMyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

}
