package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.follow.FollowRequester;

/**
 * Shows the error of an unfollow request, if any, and refreshes the follow state.
 */
class ProfileUnsubscribeCallback implements FollowRequester.FollowResultCallback {
    final ProfileFragment profile;

    ProfileUnsubscribeCallback(ProfileFragment profilesFragment) {
        this.profile = profilesFragment;
    }

    @Override
    public void onResult(final boolean success, String errorMessage) {
        // On failure the server message is shown. Appending "" turns a null message into the text
        // "null".
        if (!success) {
            Toast.makeText(profile.activity, errorMessage + "", Toast.LENGTH_SHORT).show();
        }
        // The follow state is refreshed as not followed whether or not the request succeeded.
        this.profile.setFollowUser(this.profile.userId, false);
    }
}
