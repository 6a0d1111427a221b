/*
 * Draws two 270° pie wedges, each rotated about the view centre by its own angle, and a small
 * circle at circleX painted with the animated alpha.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ArcProgressController extends ProgressViewController {

    float circleX;

    @Override
    public void draw(Canvas canvas, Paint mPaint) {

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        mPaint.setAlpha(255);
        // With centerX 85 the box spans ±50; at zero rotation the wedges together fill the disc,
        // while at ±45° both cover 45°–315°, leaving a 90° gap at the right.
        RectF arcRectF = new RectF(-centerX / 1.7f, -centerY / 1.7f, centerX / 1.7f, centerY / 1.7f);
        canvas.drawArc(arcRectF, 0f, 270f, true, mPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation2);
        mPaint.setAlpha(255);
        canvas.drawArc(arcRectF, 90f, 270f, true, mPaint);
        canvas.restore();

        int circleR = getWidth() / 11;
        mPaint.setAlpha(alpha);
        canvas.drawCircle(circleX, getHeight() / 2, circleR, mPaint);


    }

    int alpha;
    float rotation;
    float rotation2;


}
