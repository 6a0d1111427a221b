/*
 * Tells the grid in ObChooseActivity how many columns each row takes, based on the adapter's view
 * type at that position.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import androidx.recyclerview.widget.GridLayoutManager;

class TagSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ObChooseActivity activity;
    final int spanCount;

    TagSpanSizeLookup(ObChooseActivity activity, int spanCount) {
        this.activity = activity;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // Example with spanCount 3: the header takes 3 columns, and each tag takes 1, so three
        // tags fit on one line.
        int type = activity.tagAdapter.getItemViewType(position);
        // header, footer and the no-data row (1002) span the whole width
        return type == 0 || type == 1 || type == 1002? spanCount : 1;
    }
}
