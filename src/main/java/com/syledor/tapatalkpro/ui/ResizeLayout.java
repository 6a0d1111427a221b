/*
 * Infers the soft keyboard from its own height: each layout raises maxHeight to the largest bottom
 * seen, sets keyboardShown when the current bottom is below it and clears it once the bottom is
 * back at the maximum.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
    private int maxHeight;
    private boolean initialized;
    private boolean keyboardShown;

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initialized) {
            initialized = true;
            maxHeight = bottom;
        } else {
            // Example: a first layout at bottom 1800 sets maxHeight 1800; a layout at 1000 sets
            // keyboardShown; a later layout at 1800 clears it.
            maxHeight = (maxHeight < bottom) ? bottom : maxHeight;
        }

        if (initialized && maxHeight > bottom) //keyboard is shown
            keyboardShown = true;

        if (initialized && keyboardShown && maxHeight == bottom) {
            keyboardShown = false;
        }

    }

    public void setOnkbdStateListener(OnKbdStateListener l) {
    }
    public interface OnKbdStateListener {
    }
}
