/*
 * Handles the more-icon tap on a recommended-user card in follow mode. It shows a plain show-less
 * dialog without a custom title. The positive button goes through RecommendUserConfirmListener,
 * which reads this listener's fields to call dismissRecommendUser. Cancel closes the dialog and
 * leaves the card in place.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendUserCardHolder;
import com.tapatalk.kontrolkalemicomforum.R;

class RecommendUserClickListener implements View.OnClickListener {
    final FeedCardController controller;
    final FeedRecommendDataModel model;
    final RecommendUserCardHolder holder;

    RecommendUserClickListener(FeedCardController controller, FeedRecommendDataModel model, RecommendUserCardHolder holder) {
        this.controller = controller;
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        builder.setMessage(R.string.showless);
        // The confirm listener keeps a reference to this object rather than copies of its fields.
        builder.setPositiveButton(R.string.yes, new RecommendUserConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
