/*
 * Image-loader wrapper that reports one fixed square target size, the forum_logo_size dimension
 * truncated to whole pixels, for both width and height, whatever the view's own layout size.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

import com.tapatalk.kontrolkalemicomforum.R;

public class ForumLogoImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware{

    private ImageView imageView;

    public ForumLogoImageViewAware(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    @Override
    public int getHeight() {
        return (int)imageView.getResources().getDimension(R.dimen.forum_logo_size);
    }

    @Override
    public int getWidth() {
        return (int)imageView.getResources().getDimension(R.dimen.forum_logo_size);
    }

}
