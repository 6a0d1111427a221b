package com.syledor.tapatalkpro.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid of forum cards: itemSpace between columns, lineSpace between rows and
 * edgeSpacing around the grid, shared so that every column has the same width. setSpacing sets
 * all three. The first topOffset items (headers above the grid) get no spacing. The span count
 * must match the grid layout manager's.
 */
public class ForumGridDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 1;
    private int itemSpace;
    private int lineSpace;
    private int edgeSpacing;
    private int topOffset;
    private int orientation = LinearLayoutManager.VERTICAL;

    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }

    /** Same as setSpanCount. */
    public void setColumnCount(int columnCount) {
        setSpanCount(columnCount);
    }

    /** Same as setSpanCount. */
    public void setColumns(int columns) {
        setSpanCount(columns);
    }

    /**
     * The same space between columns, between rows and around the grid.
     */
    public void setSpacing(int spacing) {
        this.itemSpace = spacing;
        this.lineSpace = spacing;
        this.edgeSpacing = spacing;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setEdgeSpacing(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    /**
     * Number of leading items that are not part of the grid.
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = Math.max(0, topOffset);
    }

    /**
     * LinearLayoutManager.VERTICAL (rows scroll down, the default) or HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position < topOffset) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int index = position - topOffset;
        int count = state.getItemCount() - topOffset;
        int column = index % spanCount;
        int line = index / spanCount;
        int lastLine = (count - 1) / spanCount;

        // each column gets the same share of the space across the grid
        int share = (2 * edgeSpacing + (spanCount - 1) * itemSpace) / spanCount;
        int start = edgeSpacing + column * (itemSpace - share);
        int end = share - start;
        int before = line == 0 ? edgeSpacing : 0;
        int after = line == lastLine ? edgeSpacing : lineSpace;

        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(before, start, after, end);
        } else {
            outRect.set(start, before, end, after);
        }
    }
}
