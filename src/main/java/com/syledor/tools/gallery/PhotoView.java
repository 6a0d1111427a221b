package com.syledor.tools.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.syledor.tapatalkpro.photo_selector.View.PreviewImageView;

/**
 * The zoomable image of a gallery page: pinch or double tap to zoom, drag to pan.
 */
public class PhotoView extends PreviewImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
