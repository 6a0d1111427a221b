/*
 * Horizontal list that rebinds every visible item after a configuration change, such as rotation,
 * by telling its adapter the whole data set changed.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TkHorizontalRecyclerView extends RecyclerView {

    public TkHorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check is needed because no adapter may be set yet when the configuration
        // changes.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
