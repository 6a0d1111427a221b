/*
 * Stand-in for com.jauker.widget.BadgeView (badgeView 1.1.0 is not served here): a small text
 * badge on a rounded background of its own colour, hidden while it has no count.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int h = dip(5);
        int v = dip(1);
        setPadding(h, v, h, v);
        setBackground(9, Color.parseColor("#d3321b"));
    }

    /** A rounded background with corners of dipRadius dp in badgeColor. */
    public void setBackground(int dipRadius, int badgeColor) {
        float r = dip(dipRadius);
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(badgeColor);
        setBackground(background);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(TextUtils.isEmpty(text) || "0".contentEquals(text) ? GONE : VISIBLE);
    }

    private int dip(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
