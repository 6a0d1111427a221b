package com.syledor.tapatalkpro.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Puts a 12dp gap between the cards of a list. A {@link SpaceRule} can take the gap away above or
 * below single rows.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /** Rows that join their neighbour without a gap. */
    public interface SpaceRule {
        boolean hasNoSpaceAbove(int position);

        boolean hasNoSpaceBelow(int position);
    }

    private final boolean spaceAboveFirst;
    private final SpaceRule rule;

    /** A gap between cards, and above the first when {@code spaceAboveFirst}. */
    public SpaceItemDecoration(boolean spaceAboveFirst) {
        this.spaceAboveFirst = spaceAboveFirst;
        this.rule = null;
    }

    public SpaceItemDecoration(SpaceRule rule) {
        this.spaceAboveFirst = true;
        this.rule = rule;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int space = StringUtils.dpToPx(view.getContext(), 12f);
        boolean above = position > 0 || spaceAboveFirst;
        if (rule != null && (rule.hasNoSpaceAbove(position) || position > 0 && rule.hasNoSpaceBelow(position - 1))) {
            above = false;
        }
        outRect.top = above ? space : 0;
    }
}
