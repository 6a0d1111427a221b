/*
 * Wraps an ImageView for Universal Image Loader so the target size it reports is never smaller
 * than the avatar_size dimension; when getWrappedView returns null both sides report 0.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.widget.ImageView;

import com.tapatalk.kontrolkalemicomforum.R;

public class AvatarImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {

    private int avatarSize;

    public AvatarImageViewAware(ImageView imageView) {
        super(imageView);
        avatarSize = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_size);
    }

    @Override
    public int getHeight() {
        if (getWrappedView() == null)
            return 0;
        // Takes the larger of the laid-out height and avatarSize; e.g. with avatarSize 96 an
        // unmeasured view (height 0) reports 96 and a 120 px view reports 120.
        return getWrappedView().getHeight() > avatarSize ? getWrappedView().getHeight() : avatarSize;
    }


    @Override
    public int getId() {
        return super.getId();
    }

    @Override
    public int getWidth() {
        if (getWrappedView() == null)
            return 0;
        return getWrappedView().getWidth() > avatarSize ? getWrappedView().getWidth() : avatarSize;
    }

}
