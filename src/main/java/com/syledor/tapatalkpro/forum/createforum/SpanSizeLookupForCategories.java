/*
 * Sets grid spans for ChooseCategoryActivity's list. Items whose adapter view type is 1 fill a
 * whole row, and every other item takes a single column.
 */
package com.syledor.tapatalkpro.forum.createforum;

import androidx.recyclerview.widget.GridLayoutManager;

class SpanSizeLookupForCategories extends GridLayoutManager.SpanSizeLookup {
    final ChooseCategoryActivity activity;

    SpanSizeLookupForCategories(ChooseCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        // View type 1 spans the full row of three columns.
        if (this.activity.adapter.getItemViewType(position) == 1) {
            return 3;
        }
        // Any other view type takes one column, so three such items share a row.
        return 1;
    }
}
