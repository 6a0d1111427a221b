/*
 * Applies the room visibility choice from a list dialog. The chosen label becomes option 1
 * (members only) or 2, which is stored on the host's thread and saved through DaoCore. It then
 * sends the update request and refreshes the adapter row at itemPosition.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

class RoomOptionClickListener implements DialogInterface.OnClickListener {
    final int itemPosition;
    final ChatRoomActivity host;
    final String[] options;

    RoomOptionClickListener(ChatRoomActivity roomChatActivity, String[] strings, int position) {
        this.host = roomChatActivity;
        this.options = strings;
        this.itemPosition = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int roomOption;
        String url;
        // Any label other than members-only selects option 2. Both URLs send field 11 with the
        // option as its value.
        if (this.host.getString(R.string.chatroom_member_only).equals(this.options[which])) {
            url = ServiceUrls.updateRoomUrl(this.host.thread.getEntityID(), 11, 1);
            roomOption = 1;
        } else {
            url = ServiceUrls.updateRoomUrl(this.host.thread.getEntityID(), 11, 2);
            roomOption = 2;
        }
        // The local thread is updated and saved before the request is sent.
        this.host.thread.setRoomOption(roomOption);
        DaoCore.updateEntity(this.host.thread);
        // No callback is passed, so nothing here reacts to the server's answer.
        new IdBoolRequestHelper(this.host.activity).checkActionById(url, null);
        this.host.adapter.notifyItemChanged(this.itemPosition);
    }
}
