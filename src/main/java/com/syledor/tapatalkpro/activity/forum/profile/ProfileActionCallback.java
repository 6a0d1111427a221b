/*
 * Holds a ProfileFragment for ProfileAdapter's action callbacks and adds no behavior of its own.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

class ProfileActionCallback implements ProfileAdapter.ProfileActionListener {
    final ProfileFragment profileActivity;

    ProfileActionCallback(ProfileFragment profile) {
        profileActivity = profile;
    }
}
