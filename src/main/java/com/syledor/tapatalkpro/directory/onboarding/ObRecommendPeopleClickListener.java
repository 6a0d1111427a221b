/*
 * Click handler for the recommend-people screen that submits the current selection through the
 * activity's static submitSelection, passing true.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.view.View;

class ObRecommendPeopleClickListener implements View.OnClickListener {
    final ObRecommendPeopleActivity activity;

    ObRecommendPeopleClickListener(ObRecommendPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ObRecommendPeopleActivity.submitSelection(activity, true);
    }
}
