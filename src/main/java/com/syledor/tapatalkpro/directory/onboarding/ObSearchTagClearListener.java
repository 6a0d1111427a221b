/*
 * Clear button handler that empties the tag search field by setting its text to an empty string.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

class ObSearchTagClearListener implements View.OnClickListener {
    final ObSearchTagActivity activity;

    ObSearchTagClearListener(ObSearchTagActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.searchEdit.setText("");
    }
}
