/*
 * Adds a 12 dp top gap above the first adapter row when the fragment was created with head space;
 * every other row gets no top offset.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class TopSpaceDecoration extends RecyclerView.ItemDecoration {

    final PeopleFragment fragment;

    TopSpaceDecoration(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the adapter position, so the gap follows item 0 rather than the first visible
        // child.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0 && fragment.hasHeadSpace) {
            outRect.top = androidx.core.app.AppHelpers.dpToPx(fragment.activity, 12.0F);
        } else {
            outRect.top = 0;
        }
    }
}
