/*
 * Image span that draws its drawable with the drawable's bottom resting on the line bottom. In
 * baseline mode it lifts the drawable when the text holds any letter or digit.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: bottom 40 and a drawable bounds bottom of 20 give 20. With a font descent of 6,
        // baseline mode then gives 20 - (6 - 2) = 16.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                // One matching character is enough to apply the shift once; text with no letters
                // or digits keeps the bottom alignment.
                if (Character.isLetterOrDigit(text.charAt(i))) {
                    transY -= paint.getFontMetricsInt().descent - 2;
                    break;
                }
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }
}
