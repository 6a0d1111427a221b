package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.m;

import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendCardHolder2;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Opens the "show less" dialog for a recommend card in follow mode. Yes dismisses the card; Cancel
 * only closes the dialog.
 */
class RecommendUserClickListener implements View.OnClickListener {
    final FeedCardController controller;
    final FeedRecommendDataModel model;
    final RecommendCardHolder2 holder;

    RecommendUserClickListener(FeedCardController controller, FeedRecommendDataModel model, RecommendCardHolder2 holder) {
        this.controller = controller;
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final m.a_2 builder = new m.a_2(controller.activity);
        builder.b(R.string.showless);
        builder.d(R.string.yes, new RecommendUserConfirmListener(this));
        builder.b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.a().show();
    }
}
