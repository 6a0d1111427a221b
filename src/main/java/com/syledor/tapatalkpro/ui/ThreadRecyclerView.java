/*
 * A RecyclerView that decides whether it can scroll up from the first item's position. It also
 * ignores focus and show-on-screen requests from children tagged "preventautoscroll", so those
 * children can't make the list jump.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ThreadRecyclerView extends RecyclerView {
    public ThreadRecyclerView(Context context) {
        super(context);
    }

    public ThreadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // scrolling up is allowed while the first item is not aligned to the top
    @Override
    public boolean canScrollVertically(int direction) {
        // This applies only while item 0 is laid out; otherwise the default check is used. A top
        // of exactly 0 means the list is already at its start, so upward scrolling is refused.
        if(direction == -1 && getLayoutManager().findViewByPosition(0) != null) {
            return getLayoutManager().findViewByPosition(0).getTop() != 0;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The tag match ignores case. The same test guards requestChildRectangleOnScreen, which
        // returns false to report that no scroll happened.
        if(child.getTag() != null && child.getTag().toString().equalsIgnoreCase("preventautoscroll"))
            return;
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if(child.getTag() != null && child.getTag().toString().equalsIgnoreCase("preventautoscroll"))
            return false;
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }
}
