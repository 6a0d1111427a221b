package com.syledor.tapatalkpro.ui;

import a.g.k.g;
import a.g.k.h;
import a.g.k.p;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes part in nested scrolling by forwarding every nested-scroll call to
 * nestedHelper.
 */
public class NestedMyListView extends ListView implements p, g {
    private final h nestedHelper = new h(this);
    /**
     * All six scroll metrics report zero, so scrollbars and anything else derived from these
     * values see no scrollable content.
     */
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
        return nestedHelper.a(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.a(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.a(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.a(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.a();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.b();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.a(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.a(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.b(0);
    }

    public NestedMyListView(Context context) {
        this(context, null);
    }

    public NestedMyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Enabled at construction so the nested-scroll dispatch calls above work from the start.
     */
    public NestedMyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

}
