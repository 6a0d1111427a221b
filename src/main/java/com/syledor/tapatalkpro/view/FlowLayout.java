/*
 * Measures and places children in wrapping rows. onMeasure walks the visible children to find the
 * widest row and the sum of the row heights. onLayout repeats the same walk against the actual
 * right edge to position each child. Both passes use the same wrap test, so they agree on where
 * rows break as long as the laid-out width matches the measured one. GONE children take no space
 * and add no spacing, and changing either spacing requests a new layout.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit,
 * with the given space between children and between rows.
 */
public class FlowLayout extends ViewGroup {

    private int childSpacing = 0;
    private int rowSpacing = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        requestLayout();
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every child fits on one row; otherwise the room for children is the
        // given size less the horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        // rowStarted keeps childSpacing from being added before the first child of a row.
        boolean rowStarted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child wraps only if the row already holds one, so a child wider than maxWidth
            // still gets a row of its own. Example: maxWidth 100, childSpacing 10, children 60 and
            // 40: 60 + 10 + 40 = 110 > 100, so the 40 starts row two.
            if (rowStarted && rowWidth + childSpacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                // rowSpacing is added only between rows, not after the last one.
                height += rowHeight + rowSpacing;
                rowWidth = 0;
                rowHeight = 0;
                rowStarted = false;
            }
            rowWidth += (rowStarted ? childSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
            rowStarted = true;
        }
        // The last row is closed outside the loop; with no visible children the height stays 0 and
        // only padding remains.
        usedWidth = Math.max(usedWidth, rowWidth);
        height += rowHeight;
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        // AT_MOST caps the wanted width at the given size, while resolveSize applies the same
        // rules to the height.
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge for children, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        boolean rowStarted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowStarted && x + childSpacing + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + rowSpacing;
                rowHeight = 0;
                rowStarted = false;
            }
            if (rowStarted) x += childSpacing;
            // Children keep their measured size, and every child in a row shares the row's top
            // edge.
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
            rowStarted = true;
        }
    }
}
