/*
 * Handles the server's reply to an add-room request. A response that isn't OK is ignored.
 * Otherwise the room data is parsed, merged into the local thread record through
 * ChatRoomThreads.toThread, marked in-room and stored again.
 */
package com.syledor.tapatalkpro.forumdb;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.api.AddRoomRequest;
import com.syledor.tapatalkpro.net.ApiResponse;

import org.json.JSONObject;

final class ChatRoomCallback implements AddRoomRequest.AddRoomCallback {
    @Override
    public void onResult(ApiResponse response) {
        if (!ApiResponse.isOk(response))
            return;

        JSONObject jsonObject = response.getDataObject();
        ChatRoomListBean chatRoomListBean = ChatManager.getInstance().parseRoomListBean(jsonObject);
        BThread thread = ChatRoomThreads.toThread(chatRoomListBean);
        thread.setInRoom(true);
        DaoCore.updateEntity(thread);
    }
}
