package com.syledor.tapatalkpro.activity.directory.ics;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Progress of the photo on the details screen: the spinner shows while it loads, a loaded photo
 * is fitted to the screen width, and a failed one shows the broken-image mark.
 */
class PhotoLoadListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    final MyPhotosDetailsActivity activity;

    PhotoLoadListener(MyPhotosDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.brokenView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.progressBar.setVisibility(View.GONE);
        activity.brokenView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedImage) {
        activity.progressBar.setVisibility(View.GONE);
        activity.brokenView.setVisibility(View.GONE);
        if (loadedImage != null) {
            activity.adjustImageSize(loadedImage);
        }
    }
}
