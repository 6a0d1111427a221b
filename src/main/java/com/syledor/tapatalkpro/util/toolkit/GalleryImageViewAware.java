/*
 * Caps the width and height Universal Image Loader sees for a gallery ImageView: the view's own
 * size is used when it is positive and within the cap, and the cap is reported otherwise.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tapatalk.kontrolkalemicomforum.R;

public class GalleryImageViewAware extends ImageViewAware{
    protected float galleryImageWidth, galleryImageHeight;

    public GalleryImageViewAware(ImageView imageView) {
        super(imageView);
        galleryImageWidth = (int) imageView.getContext().getResources().getDimension(R.dimen.gallery_image_width);
        galleryImageHeight = (int)imageView.getContext().getResources().getDimension(R.dimen.gallery_image_width);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // Zero or negative (not yet measured) and oversized heights both fall back to the cap;
        // e.g. with a cap of 300, 0 becomes 300, 500 becomes 300 and 200 stays 200.
        if (height > galleryImageHeight || height <= 0)
            height = (int) galleryImageHeight;
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width > galleryImageWidth || width <= 0)
            width = (int) galleryImageWidth;
        return width;
    }
}
