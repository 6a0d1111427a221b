package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

/**
 * Finds the shared row views once. The time id comes from com.facebook.R; the others come from the
 * app's own R class.
 */
abstract class ChatViewHolder extends ItemViewHolder {

    TextView timeView;
    ImageView avatarView;
    TextView userNameView;
    ImageView adminLogoView;

    ChatViewHolder(View itemView) {
        super(itemView);
        timeView = (TextView) itemView.findViewById(R.id.time);
        avatarView = (ImageView) itemView.findViewById(com.tapatalk.kontrolkalemicomforum.R.id.avatar);
        userNameView = (TextView) itemView.findViewById(com.tapatalk.kontrolkalemicomforum.R.id.user_name);
        adminLogoView = (ImageView) itemView.findViewById(com.tapatalk.kontrolkalemicomforum.R.id.admin_logo);
    }
}
