/*
 * Draws a "+N" counter as an inline span by wrapping a TextView in ViewSpan, which measures and
 * paints it in the text.
 */
package com.galravan;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import app.text.builder.util.StringHelper;

/**
 * Shows "+N"; count 3 shows "+3". textSize is in pixels.
 */
public class CountSpan extends ViewSpan {
    public String text = "";

    public CountSpan(int count, Context context, int textColor, int textSize, int width) {
        super(new TextView(context), width);
        TextView tv = (TextView) this.view;
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setCount(count);
    }

    /**
     * Updates both the public text field and the TextView; the span remeasures the view on its
     * next size or draw pass.
     */
    public void setCount(int count) {
        this.text = StringHelper.concat("+", count);
        ((TextView) this.view).setText(this.text);
    }
}
