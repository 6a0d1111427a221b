/*
 * Passes a click on to ObChooseActivity.goNext with the activity this listener was built for.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

class DoneClickListener implements View.OnClickListener{

    final ObChooseActivity activity;

    DoneClickListener(ObChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ObChooseActivity.goNext(activity);
    }
}
