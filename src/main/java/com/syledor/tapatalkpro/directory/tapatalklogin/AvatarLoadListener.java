/*
 * Receives the finished avatar load for the upload fragment. A loaded bitmap is passed to
 * StringUtils.saveBitmap, and the returned Uri is kept as the fragment's avatarUri. The bitmap is
 * then shown in avatarImage; otherwise the default avatar drawable is shown.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.graphics.Bitmap;
import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class AvatarLoadListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    final UploadAvatarFragment fragment;

    AvatarLoadListener(UploadAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
        // Only a bitmap result with a non-null value counts as loaded. A null result fails the
        // instanceof test, so it leaves avatarUri unchanged and shows the default drawable.
        boolean isBitmap = result instanceof com.nostra13.universalimageloader.core.image.BitmapResult;
        if (isBitmap && result.getValue() != null) {
            fragment.avatarUri = StringUtils.saveBitmap(fragment.activity, (Bitmap) result.getValue());
        }
        if (isBitmap && result.getValue() != null) {
            fragment.avatarImage.setImageBitmap((Bitmap) result.getValue());
        } else {
            fragment.avatarImage.setImageResource(R.drawable.default_avatar);
        }
    }
}
