/*
 * Wraps its children left to right into rows. onMeasure computes each child's rectangle and stores
 * it in childBounds keyed by the child view; onLayout only places children found in that map, so a
 * child is positioned only after a measure pass has recorded it. Within a row, a child's x is the
 * summed width of the earlier children in that row, found by the recursive sumChildWidths.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class SearchKeyWordsLayout extends RelativeLayout {
    Hashtable<View, ChildBounds> childBounds = new Hashtable<>();
    int currentX = 0;
    int currentRight = 0;
    int currentTop = 0;
    int currentBottom = 0;

    private class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Sums the measured widths of the numChildren children ending just before index
     * viewNumToMeasure; for example (2, 5) adds children 3 and 4, and 0 children gives 0.
     */
    public int sumChildWidths(int numChildren, int viewNumToMeasure) {
        int sum = 0;
        if (numChildren > 0) {
            sum = sumChildWidths(numChildren - 1,viewNumToMeasure - 1)
                    + getChildAt(viewNumToMeasure - 1).getMeasuredWidth();
        }
        return sum;
    }


    public SearchKeyWordsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            ChildBounds childBound =  childBounds.get(childView);
            if (childBound != null) {
                childView.layout(childBound.left, childBound.top,childBound.right, childBound.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The RelativeLayout pass measures every child first, which the width sums below depend
        // on, and sets the width reused in the final setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMest = MeasureSpec.getSize(widthMeasureSpec);
        currentX = 0;
        currentRight = 0;
        currentTop = 0;
        currentBottom = 0;
        int rowStartChildNumber = 0;
        int rowEndChildNumber = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ChildBounds childBounds = new ChildBounds();
            rowEndChildNumber = i;
            View child = getChildAt(i);
            currentX = sumChildWidths(rowEndChildNumber - rowStartChildNumber,rowEndChildNumber);
            currentRight = currentX + child.getMeasuredWidth();
            // A child whose right edge reaches or passes the available width starts a new row at x
            // 0.
            if (currentRight >= widthMest) {
                rowStartChildNumber = i;
                rowEndChildNumber = i;
                currentX = sumChildWidths(rowEndChildNumber - rowStartChildNumber,rowEndChildNumber);
                currentRight = currentX + child.getMeasuredWidth();
                // Rows advance by the wrapped child's height minus 2px; with 40px children the
                // second row spans 38 to 78, overlapping the first by 2px.
                currentTop += getChildAt(i).getMeasuredHeight() - 2;
            }
            currentBottom = currentTop +  child.getMeasuredHeight();
            childBounds.left = currentX;
            childBounds.top = currentTop;
            childBounds.right = currentRight;
            childBounds.bottom = currentBottom;
            this.childBounds.put(child, childBounds);
        }
        // The height is the last child's bottom resolved against the spec, 0 when there are no
        // children.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(currentBottom, heightMeasureSpec));
    }
}
