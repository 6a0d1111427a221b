/*
 * Handles the outcome of removing the user's avatar. On success it clears the avatar URL on both
 * the forum user and the fragment, then rebinds the whole list so no row keeps the old image. In
 * both outcomes it shows a short success or failure toast.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tools.upload.UploadDialogs;
import com.tapatalk.kontrolkalemicomforum.R;

class RemoveAvatarCallback implements UploadDialogs.ResultCallback {
    final ProfileFragment fragment;

    RemoveAvatarCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean isSucceeded) {
        int hint = isSucceeded ? R.string.remove_avatar_success : R.string.remove_avatar_failed;
        if (isSucceeded) {
            fragment.forumUser.setIconUrl(null);
            fragment.avatarUrl = null;
            fragment.adapter.notifyDataSetChanged();
        }
        Toast.makeText(fragment.activity, fragment.activity.getString(hint), Toast.LENGTH_SHORT).show();
    }
}
