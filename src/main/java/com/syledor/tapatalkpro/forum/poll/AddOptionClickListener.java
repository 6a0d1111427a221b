/*
 * Adds an empty poll option row to the editor when its button is tapped, unless the forum's
 * maximum option count has already been reached.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class AddOptionClickListener implements View.OnClickListener {
    final CreatePollActivity activity;
    AddOptionClickListener(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        int maxOption = activity.forumStatus.getMaxPollOptions();
        // At the cap (for example 10 options with a maximum of 10), only a toast is shown and no
        // row is added.
        if (activity.options.size() >= maxOption) {
            StringUtils.showToast(activity.getString(R.string.poll_option_max));
            return ;
        }
        activity.addOption("");
    }
}
