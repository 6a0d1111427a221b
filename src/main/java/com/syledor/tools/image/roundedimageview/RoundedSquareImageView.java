package com.syledor.tools.image.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundedImageView that is always as tall as it is wide (e.g. colour swatches in a grid).
 */
public class RoundedSquareImageView extends RoundedImageView {

    public RoundedSquareImageView(Context context) {
        super(context);
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
