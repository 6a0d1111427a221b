/*
 * Reports twice the size that AvatarImageViewAware gives for the wrapped ImageView, so a width of
 * 40 is returned as 80.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

public class DoubleSizeImageTarget extends AvatarImageViewAware {

    public DoubleSizeImageTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getHeight() {
        return super.getHeight() * 2;
    }

    @Override
    public int getWidth() {
        return super.getWidth() * 2;
    }
}
