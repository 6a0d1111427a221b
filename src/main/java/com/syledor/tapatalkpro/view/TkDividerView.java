/*
 * A plain view that fills its bounds with a divider colour, choosing the light or dark colour from
 * the theme setting on every draw. The style attribute (index 0, default 1) selects either a thick
 * variant (2) with gray colours and a 12dp default height or a thin variant with a 1px default
 * height. setColors replaces both colours without invalidating, so they show on the next draw.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.tapatalk.kontrolkalemicomforum.R;

public class TkDividerView extends View {

    private int lightColor;
    private int darkColor;
    private Context context;
    /**
     * Stays 0 in the one-argument constructor because no attributes are read there; every value
     * other than 2 is treated as thin.
     */
    private int dividerStyle;
    private Paint paint;

    private void loadAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.TkDividerView);
            dividerStyle = typedArray.getInt(0, 1);
            typedArray.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Style 2 is the thick divider
        if(dividerStyle == 2) {
            lightColor = ContextCompat.getColor(context, R.color.background_gray_l);
            darkColor = ContextCompat.getColor(context, R.color.background_gray_d);
        } else {
            lightColor = ContextCompat.getColor(context, R.color.grey_dcdc);
            darkColor = ContextCompat.getColor(context, R.color.background_black_3e);
        }
    }

    public void setColors(int lightRes, int darkRes) {
        lightColor = ContextCompat.getColor(context, lightRes);
        darkColor = ContextCompat.getColor(context, darkRes);
    }

    public TkDividerView(Context context) {
        super(context);
        this.context = context;
        loadAttributes(null);
    }

    public TkDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    public TkDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(ThemeSettings.isLightTheme(context) ? lightColor : darkColor);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // The width is taken from the spec size whatever its mode, so wrap_content still takes the
        // width the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only a height spec that is not EXACTLY is replaced; an exact spec is passed through
        // unchanged.
        if(mode != MeasureSpec.EXACTLY) {
            // heightMeasureSpec is reused to hold a plain pixel height; for example, 12dp becomes
            // 36px at a density of 3.
            if(dividerStyle == 2) heightMeasureSpec = AppHelpers.dpToPx(context, 12f);
            else heightMeasureSpec = 1;
        }
        setMeasuredDimension(width, heightMeasureSpec);
    }
}
