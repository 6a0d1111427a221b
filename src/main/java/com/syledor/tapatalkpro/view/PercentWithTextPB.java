/*
 * Draws the parent's ring first, then the percent as text centred over it, in the progress arc's
 * colour at 12sp.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round progress with the percent written in the middle, as shown over an image that is loading.
 */
public class PercentWithTextPB extends PercentProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PercentWithTextPB(Context context) {
        this(context, null);
    }

    public PercentWithTextPB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWithTextPB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(progressPaint.getColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline for vertical centring: ascent is negative, so subtracting the mean of ascent
        // and descent puts the middle of the text on the middle of the view.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(percent + "%", getWidth() / 2f, y, textPaint);
    }
}
