package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Row of a message the user sent: the shared row views plus the sending spinner and the failed
 * icon that resends on tap.
 */
abstract class BaseMessageViewHolder extends ChatViewHolder {

    ImageView failedIcon;
    ProgressBar progressBar;

    BaseMessageViewHolder(View itemView) {
        super(itemView);
        failedIcon = (ImageView) itemView.findViewById(R.id.send_failed);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
    }
}
