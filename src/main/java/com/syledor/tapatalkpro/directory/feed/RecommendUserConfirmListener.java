/*
 * Positive-button handler for the show-less dialog: it reads the controller, model and holder from
 * the listener that created it and calls dismissRecommendUser.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

class RecommendUserConfirmListener implements DialogInterface.OnClickListener {
    final RecommendUserClickListener listener;

    RecommendUserConfirmListener(RecommendUserClickListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.controller.dismissRecommendUser(listener.model, listener.holder);
    }
};
