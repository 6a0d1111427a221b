/*
 * A LinearLayoutManager whose layout pass catches every exception thrown by the default layout and
 * prints its stack trace. A failed pass therefore doesn't propagate out of onLayoutChildren.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomizeLinearLayoutManager extends LinearLayoutManager {

    public CustomizeLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomizeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomizeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The pass that threw may be left partly done, and nothing retries it here.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
