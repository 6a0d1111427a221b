package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.AvatarUrlBuilder;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Image-loader callbacks for the full-screen avatar. Until loading ends, the spinner stays
 * visible over a placeholder that matches the theme.
 */
class AvatarLoadListener implements com.nostra13.universalimageloader.core.n.ImageLoadListener {
    final ImageViewFullScreenActivity activity;
    AvatarLoadListener(ImageViewFullScreenActivity local) {
        activity = local;
    }

    @Override
    public void onLoadingStarted(String str, View view) {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.imageView.setImageResource(ThemeUtil.getThemeResource(activity, R.drawable.default_profile_avatar,R.drawable.default_profile_avatar_dark));
    }

    @Override
    public void onLoadingFailed(String str, View view, FailReason reason) {
        // On failure the spinner is hidden and the placeholder remains.
        activity.loadingView.setVisibility(View.GONE);
        activity.imageView.setImageResource(ThemeUtil.getThemeResource(activity, R.drawable.default_profile_avatar,R.drawable.default_profile_avatar_dark));
    }

    @Override
    public void onLoadingComplete(String str, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
        // This overload receives the loaded result and hides the spinner.
        activity.loadingView.setVisibility(View.GONE);
        AvatarUrlBuilder.applyImage(activity.imageView, result);

    }

    @Override
    public void onLoadingCancelled(String str, View view) {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.imageView.setImageResource(ThemeUtil.getThemeResource(activity, R.drawable.default_profile_avatar,R.drawable.default_profile_avatar_dark));
    }
}
