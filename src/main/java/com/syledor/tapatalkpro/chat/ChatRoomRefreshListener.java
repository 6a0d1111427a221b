/*
 * Click listener that calls the fragment's checkPermissionAndAttach on each tap of the view it is
 * set on.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

class ChatRoomRefreshListener implements android.view.View.OnClickListener {
    final ChatRoomFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.checkPermissionAndAttach();
    }

    ChatRoomRefreshListener(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
