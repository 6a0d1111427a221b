/*
 * Receives a finished image load for the bind fragment. A loaded bitmap is passed to
 * StringUtils.saveBitmap, the returned Uri is kept as the fragment's imageUri, and the bitmap is
 * shown in its avatarImage; otherwise the default avatar drawable is shown.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.graphics.Bitmap;
import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class BackgroundLoadListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    final BindTidFragment fragment;

    BackgroundLoadListener(BindTidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
        // A null result fails the instanceof test, so it takes the default-drawable branch without
        // touching imageUri.
        boolean isBitmap = result instanceof com.nostra13.universalimageloader.core.image.BitmapResult;
        if (isBitmap && result.getValue() != null) {
            fragment.imageUri = StringUtils.saveBitmap(fragment.activity, (Bitmap) result.getValue());
        }
        if (isBitmap && result.getValue() != null) {
            fragment.avatarImage.setImageBitmap((Bitmap) result.getValue());
        } else {
            fragment.avatarImage.setImageResource(R.drawable.default_avatar);
        }
    }
}
