/*
 * Supplies a size for SquaredImageView targets that have not been laid out yet, so the image
 * loader gets a square request instead of zero; other views report their normal size.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

import com.syledor.tapatalkpro.photo_selector.View.SquaredImageView;
import com.tapatalk.kontrolkalemicomforum.R;

public class SquaredImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {

    public SquaredImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height == 0 && getWrappedView() instanceof SquaredImageView) {
            // Height follows getWidth, so an unmeasured SquaredImageView gets the default width on
            // both sides.
            height = getWidth();
        }
        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width == 0 && getWrappedView() instanceof SquaredImageView) {
            width = getWrappedView().getResources().getDimensionPixelOffset(R.dimen.squared_image_aware_default_width);
        }
        return width;
    }

}
