package com.syledor.tapatalkpro.chat;

import android.view.View;

/**
 * Delegates clicks to the fragment's static handleActionClick.
 */
class ChatRoomActionListener implements android.view.View.OnClickListener {
    final ChatRoomFragment fragment;

    @Override
    public void onClick(View view) {
        ChatRoomFragment.handleActionClick(fragment);
    }

    ChatRoomActionListener(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
