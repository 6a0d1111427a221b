/*
 * Item decoration for a staggered gallery grid that puts space only between cards. Cards outside
 * the first span get a left gap, cards past the first row get a top gap, and no card gets a right
 * or bottom offset.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tapatalk.kontrolkalemicomforum.R;

public class GalleryGridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int rowSpacing, columnSpacing;


    public GalleryGridSpacingDecoration(Context context) {
        rowSpacing = context.getResources().getDimensionPixelOffset(R.dimen.gallery_card_row_spacing);
        columnSpacing = context.getResources().getDimensionPixelOffset(R.dimen.gallery_card_column_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position yet, or not laid out by a staggered grid, get no offsets.
        if (position == RecyclerView.NO_POSITION || !(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        int spanIndex = layoutParams.getSpanIndex();
        if (spanIndex == 0) {
            outRect.left = 0;
        } else {
            outRect.left = columnSpacing;
        }

        // The row is derived from the adapter position at two items per row. For example,
        // positions 0 and 1 are row 0 and get no top gap, while position 2 is row 1 and gets
        // rowSpacing.
        int row = position / 2;
        if (row == 0) {
            outRect.top = 0;
        } else {
            outRect.top = rowSpacing;
        }
        outRect.right = 0;
        outRect.bottom = 0;
    }
}
