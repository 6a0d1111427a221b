package com.nostra13.universalimageloader.core.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The ImageView the image loader fills (photos, thumbnails, chat images); subclasses such as
 * TapatalkImageView add their own drawing and layout handling.
 */
public class TKImageView extends AppCompatImageView {

    public TKImageView(Context context) {
        super(context);
    }

    public TKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TKImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
