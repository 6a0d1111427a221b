/*
 * Grid span rule for the following list: header rows fill the whole row, except the less_tags
 * item, and every other position takes one column.
 */
package com.syledor.tapatalkpro.directory.account;

import androidx.recyclerview.widget.GridLayoutManager;

class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final FollowingGroupsFragment owner;
    final int spanCount;

    GroupSpanSizeLookup(FollowingGroupsFragment owner, int spanCount) {
        this.owner = owner;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // With spanCount 3, a header row spans 3 columns and a body row spans 1.
        if(position < owner.followingAdapter.getHeaderCount() && !owner.followingAdapter.getItem(position).equals("less_tags"))
            return spanCount;
        return 1;
    }
}
