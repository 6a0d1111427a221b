/*
 * Replaces a run of text with a rendered Android View. Both getSize and draw measure and lay out
 * the view first, so the view's current content sets the span's width, line metrics and drawing.
 * The width given at construction is the maximum the view may take.
 */
package com.galravan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

public class ViewSpan extends ReplacementSpan {
    private int width;
    protected View view;

    public ViewSpan(View view, int width) {
        this.width = width;
        this.view = view;
        // WRAP_CONTENT params are set because the view is never added to a layout that would
        // supply them.
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void measureView() {
        // AT_MOST caps the view at width; the height is left unspecified.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.view.measure(widthSpec, heightSpec);
        // Laying out at 0,0 makes getRight equal the measured width and getBottom equal the
        // measured height.
        this.view.layout(0, 0, this.view.getMeasuredWidth(), this.view.getMeasuredHeight());
    }

    @Override // android.text.style.ReplacementSpan
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        measureView();
        canvas.save();
        // Centres the view between top and bottom: with top 0, bottom 50 and a view 30 high, the
        // offset is 50-30-10 = 10.
        canvas.translate(x, bottom - this.view.getBottom() - ((bottom - top) - this.view.getBottom()) / 2);
        this.view.draw(canvas);
        canvas.restore();
    }

    @Override // android.text.style.ReplacementSpan
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        measureView();
        // A view taller than the font grows the line metrics, with the odd pixel going below: 7
        // extra pixels give 3 above and 4 below.
        if (fm != null) {
            int viewHeight = this.view.getMeasuredHeight();
            int measureHeight = fm.descent - fm.ascent;
            int lefHeight = viewHeight - measureHeight;
            if (lefHeight > 0) {
                int topHeight = lefHeight / 2;
                int downHeight = lefHeight - topHeight;
                fm.descent += downHeight;
                fm.ascent -= topHeight;
                fm.bottom += downHeight;
                fm.top -= topHeight;
            }
        }
        return this.view.getRight();
    }
}
