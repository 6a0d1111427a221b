/*
 * A click listener built from ChooseCategoryActivity; neither its constructor nor onClick uses its
 * argument.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.view.View;

class ChooseCategoryClickListener implements View.OnClickListener {

    ChooseCategoryClickListener(ChooseCategoryActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
