/*
 * Opens the expiration choice dialog with the run-poll title and the last chosen index
 * preselected. It passes a RunPollForCallback that records and applies the choice.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.view.View;

import app.dialog.ForumDialogs;

import com.tapatalk.kontrolkalemicomforum.R;

class RunPollForClickListener implements View.OnClickListener {
    final CreatePollActivity activity;
    RunPollForClickListener(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        ForumDialogs.showExpirationChoice(activity.pollActivity,
            activity.pollActivity.getResources()
                              .getString(R.string.run_poll_for), activity.selectedTimeIndex, new RunPollForCallback(activity));
    }
}
