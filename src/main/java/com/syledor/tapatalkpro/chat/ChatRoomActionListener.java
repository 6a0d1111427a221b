package com.syledor.tapatalkpro.chat;

import android.view.View;

/**
 * Sends what the user typed when the send button is tapped.
 */
class ChatRoomActionListener implements android.view.View.OnClickListener {
    final ChatRoomFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.onSendClicked();
    }

    ChatRoomActionListener(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
