/*
 * Draws a ring in two passes from the percent field. First comes the whole circle as a translucent
 * white track, then a white arc that starts at the top and sweeps that percent of 360 degrees.
 * setPercent clamps the value and requests a redraw. The fields are protected so subclasses can
 * read the percent and match the progress colour.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of an upload or download: a faint full ring with the done part drawn over it
 * from the top, clockwise.
 */
public class PercentProgressBar extends View {

    protected int percent = 0;
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke of 3dp in pixels, shared by both paints.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /** Percent done, 0 to 100. */
    public void setPercent(int percent) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring is not cut off at the view's edge.
        float half = progressPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is the top and positive sweeps go clockwise; for example, 25 percent sweeps
        // 90 degrees, to the right side.
        canvas.drawArc(bounds, -90, 360f * percent / 100f, false, progressPaint);
    }
}
