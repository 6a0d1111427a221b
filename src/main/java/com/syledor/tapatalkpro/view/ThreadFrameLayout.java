/*
 * A FrameLayout that reports whether it can scroll vertically by asking its RecyclerView child.
 * The child is found again on each layout pass, so before the first layout the frame's own answer
 * is used.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class ThreadFrameLayout extends FrameLayout {

    private RecyclerView recyclerView;

    public ThreadFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if(recyclerView != null) return recyclerView.canScrollVertically(direction);
        return super.canScrollVertically(direction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // If there are several RecyclerView children, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof RecyclerView) {
                recyclerView = (RecyclerView) view;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
