/*
 * Keeps the section header of a vertical list pinned to the top by drawing a copy of it over the
 * rows. The layout manager installs a private item decoration when attached and takes it off when
 * detached. On each draw pass the decoration walks back from the first visible position to the
 * nearest item that the handler's data marks as a StickyHeader. It binds that item into its own
 * cached view holder, measures it to the list's inner width and draws it at the top padding. When
 * the next header's row comes closer than the header's height, the copy is shifted up so it looks
 * pushed away.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.g.StickyHeader;
import com.brandongogetap.stickyheaders.g.StickyHeaderHandler;

import java.util.List;

/**
 * Vertical list whose header items (items of the handler's data that are headers, StickyHeader) stay at
 * the top while the items under them scroll; the next header pushes the current one up.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private final StickyHeaderDecoration decoration = new StickyHeaderDecoration();

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Removing first means a repeated attach still leaves exactly one registration, so the
        // header is not drawn twice.
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    private boolean isHeader(List<?> data, int position) {
        // Positions outside the handler's list count as non-headers, so the data and the adapter
        // may differ in length without an index error.
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    /** Draws the current header over the top of the list. */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

        private RecyclerView.ViewHolder headerHolder;
        private int headerPosition = RecyclerView.NO_POSITION;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            List<?> data = headerHandler.getAdapterData();
            RecyclerView.Adapter adapter = parent.getAdapter();
            int first = findFirstVisibleItemPosition();
            if (data == null || adapter == null || first == RecyclerView.NO_POSITION) return;
            int position = first;
            // Walks back to the nearest header; for example, with headers at 0 and 4 and first =
            // 7, the loop stops at 4.
            while (position >= 0 && !isHeader(data, position)) {
                position--;
            }
            // No header at or above the first visible row means there is nothing to pin.
            if (position < 0) return;
            View firstView = findViewByPosition(first);
            // The header itself at the very top needs nothing drawn over it.
            if (position == first && firstView != null && firstView.getTop() >= parent.getPaddingTop()) return;
            View header = bindHeader(parent, adapter, position);
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                // Only a later header whose top lies between 0 and the pinned header's bottom
                // pushes the copy up.
                if (childPosition > position && isHeader(data, childPosition)
                        && child.getTop() < parent.getPaddingTop() + header.getHeight() && child.getTop() > 0) {
                    // Example: top padding 0, header height 40 and the next header's top at 25
                    // give offset -15, drawing the copy 15 px higher.
                    offset = child.getTop() - parent.getPaddingTop() - header.getHeight();
                    break;
                }
            }
            // Save and restore keep the translation from leaking into the rest of the list's
            // drawing.
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
            header.draw(canvas);
            canvas.restore();
        }

        @SuppressWarnings("unchecked")
        private View bindHeader(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
            int type = adapter.getItemViewType(position);
            // A new holder is needed when there is none yet or the header's view type changed;
            // resetting headerPosition forces the bind below.
            if (headerHolder == null || headerHolder.getItemViewType() != type) {
                headerHolder = adapter.createViewHolder(parent, type);
                headerPosition = RecyclerView.NO_POSITION;
            }
            View header = headerHolder.itemView;
            // Rebinding happens only when a different position becomes the pinned header, so
            // steady scrolling inside one section does no adapter work.
            if (headerPosition != position) {
                adapter.bindViewHolder(headerHolder, position);
                headerPosition = position;
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed positive layout height is kept exactly; anything else is measured
            // unconstrained so the header takes its content height.
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            // Laid out at the origin so that the canvas translation alone decides where it
            // appears.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            return header;
        }
    }
}
