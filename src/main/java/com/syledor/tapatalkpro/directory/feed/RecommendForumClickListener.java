/*
 * Handles the more-icon tap on a recommended-user card that is not in follow mode. It inflates a
 * custom title, words it from the model's forum name, and shows a dialog. The positive button
 * passes this listener to RecommendForumConfirmListener, which reads the controller, model and
 * holder back from it to dismiss the card.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.directory.feed.cards.RecommendUserCardHolder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class RecommendForumClickListener implements View.OnClickListener {
    final FeedCardController controller;
    final FeedRecommendDataModel model;
    final RecommendUserCardHolder holder;

    RecommendForumClickListener(FeedCardController controller, FeedRecommendDataModel model, RecommendUserCardHolder holder) {
        this.controller = controller;
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        View dialogView = LayoutInflater.from(controller.activity).inflate(R.layout.feedcard_dialog_title_textview, null);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.feedcard_dialog_title);
        String forumName = model.getForumName();
        // Example: the forum name Foo gives a title built from leftright_card_moredialog_title
        // with "Foo" in quotes and a dismiss button. An empty name falls back to the showless text
        // and a yes button.
        boolean isValidTitle = !StringUtils.isEmpty(forumName);
        int buttonText = isValidTitle ? R.string.dismiss : R.string.yes;
        // The quotes are added in code, so the format string receives the name already wrapped in
        // them.
        titleTextView.setText(isValidTitle ? controller.activity.getString(R.string.leftright_card_moredialog_title, "\"" + forumName + "\"") : controller.activity.getString(R.string.showless));
        final AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        builder.setCustomTitle(dialogView);
        builder.setPositiveButton(buttonText, new RecommendForumConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
