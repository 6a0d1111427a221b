/*
 * CoordinatorLayout behavior that accepts every nested scroll and shifts its child by the consumed
 * vertical distance, keeping the running shift in scrollOffset.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Moves the child up off-screen, at most by its own height, as nested content scrolls,
 * and back into place as it scrolls back.
 */
public class PollBarScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Current shift of the child, kept between minus the child's height and 0.
     */
    private int scrollOffset;

    public PollBarScrollBehavior() {
    }

    public PollBarScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        int oldScrollOffset = scrollOffset;
        // Only dyConsumed counts. With height 100: offset 0 and 30 consumed gives -30 and a 30px
        // move up; then -50 consumed gives max(20, -100) clamped to 0, a 30px move back down.
        scrollOffset = Math.min(Math.max(oldScrollOffset - dyConsumed, -child.getHeight()), 0);

        // When the clamp leaves the offset unchanged, no offset call is made.
        if (oldScrollOffset == scrollOffset) return;

        child.offsetTopAndBottom(scrollOffset - oldScrollOffset);

    }

}
