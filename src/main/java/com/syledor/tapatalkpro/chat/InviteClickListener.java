/*
 * On each click, starts chat initialisation through the ChatManager singleton with the fragment's
 * activity and true. The result goes to a LoginCallback built on the same fragment.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

class InviteClickListener implements android.view.View.OnClickListener {
    final ChatRoomFragment fragment;

    @Override
    public void onClick(View view) {
        ChatManager.getInstance().initChat(fragment.activity, true, new com.syledor.tapatalkpro.chat.ChatRoomFragment.LoginCallback(fragment));
    }

     InviteClickListener(ChatRoomFragment chatroomfragment) {
        fragment = chatroomfragment;
    }
}
