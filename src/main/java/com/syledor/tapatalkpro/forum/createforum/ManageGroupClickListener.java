/*
 * Click listener that, for whichever view it is attached to, asks the activity to restyle its
 * toolbar.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.view.View;

class ManageGroupClickListener implements View.OnClickListener {

    final ManageGroupActivity activity;

    ManageGroupClickListener(ManageGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.styleToolbar();
    }
}
