/*
 * Base view holder for chat rows; it looks up the time, avatar, user-name and admin-logo views
 * from the row layout for subclasses to bind.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Finds the shared row views once.
 */
abstract class ChatViewHolder extends ItemViewHolder {

    TextView timeView;
    ImageView avatarView;
    TextView userNameView;
    ImageView adminLogoView;

    /**
     * Any of these ids missing from a row layout leaves that field null.
     */
    ChatViewHolder(View itemView) {
        super(itemView);
        timeView = (TextView) itemView.findViewById(R.id.time);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        userNameView = (TextView) itemView.findViewById(R.id.user_name);
        adminLogoView = (ImageView) itemView.findViewById(R.id.admin_logo);
    }
}
