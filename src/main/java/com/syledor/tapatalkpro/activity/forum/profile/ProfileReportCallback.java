package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.chat.api.ListenerBoolRequestHelper;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Shows a toast once a report has been sent.
 */
class ProfileReportCallback implements ListenerBoolRequestHelper.ListenerBoolCallback {
    final PublicProfilesFragment owner;

    ProfileReportCallback(PublicProfilesFragment profile) {
        owner = profile;
    }

    @Override
    public void onResult(boolean bool) {
        // The boolean is not read, so the same toast shows for every result.
        Toast.makeText(owner.activity, owner.activity.getString(R.string.reported), Toast.LENGTH_LONG).show();
    }
}
