package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.follow.FollowManager;

/**
 * Shows the error of a follow request, if any, and refreshes the follow state.
 */
class ProfileSubscribeCallback implements FollowManager.FollowCallback {
    final ProfileFragment profile;

    ProfileSubscribeCallback(ProfileFragment profilesFragment) {
        this.profile = profilesFragment;
    }

    @Override
    public void onResult(final boolean success, final String errorMessage) {
        // On failure the server message is shown. Appending "" turns a null message into the text
        // "null".
        if (!success) {
            Toast.makeText(this.profile.activity, errorMessage + "", Toast.LENGTH_SHORT).show();
        }
        // The follow state is refreshed as followed whether or not the request succeeded.
        this.profile.setFollowUser(this.profile.userId, true);
    }
}
