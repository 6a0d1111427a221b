package com.syledor.tapatalkpro.util;

import android.widget.ImageView;


/**
 * An image view target of a fixed size (the bubble size worked out for a chat image), so the image
 * is decoded for that size whether or not the view has been laid out yet.
 */
public class ImageViewTarget extends com.nostra13.universalimageloader.core.m.BasicImageViewTarget {

    private final int width;
    private final int height;

    public ImageViewTarget(ImageView imageView, int width, int height) {
        super(imageView);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
