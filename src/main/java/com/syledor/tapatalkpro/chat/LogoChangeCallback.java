/*
 * Handles the server's yes or no answer to a chat room logo change. On success it shows a toast,
 * stores the new URL on the thread, saves the thread through DaoCore and refreshes the forum list.
 * On failure it only shows a toast, and the thread keeps its logo. Either way the adapter is
 * redrawn.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.tapatalk.kontrolkalemicomforum.R;

class LogoChangeCallback implements IdBoolRequestHelper.IdBoolCallback {
    final ChatRoomActivity state;
    final  String logoUrl;


    @Override
    public void onResult(boolean flag) {
        if (flag) {
            Toast.makeText(state.activity, state.activity.getResources().getString(R.string.change_photo_successfully), Toast.LENGTH_SHORT).show();
            // Set before updateEntity, so the saved record carries the new URL.
            state.thread.setLogo(logoUrl);
            DaoCore.updateEntity(state.thread);
            ForumUtils.refreshForumList();
        } else {
            Toast.makeText(state.activity, R.string.change_logo_failed, Toast.LENGTH_SHORT).show();
        }

        state.adapter.notifyDataSetChanged();
    }


    LogoChangeCallback(ChatRoomActivity chatroomactivity, String s) {
        state = chatroomactivity;
        logoUrl = s;
    }
}
