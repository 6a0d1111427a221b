/*
 * Stores the spinner's selected position in CreateTopicActivity.spinnerSelection and rebuilds the
 * options menu for the new choice. Clearing the selection leaves the last position stored.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.view.View;
import android.widget.AdapterView;

class CreateTopicSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CreateTopicActivity activity;
    CreateTopicSpinnerListener(CreateTopicActivity activity){
        this.activity=activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.spinnerSelection = position;
        activity.context.invalidateOptionsMenu();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
