/*
 * Receives a successful room-info result, casts it to ApiResponse, logs it together with the
 * thread's entity id and passes it to the fragment's onRoomInfoLoaded.
 */
package com.syledor.tapatalkpro.chat;

import org.jdeferred.DoneCallback;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.DebugLog;

class ChatRoomInfoDoneCallback implements DoneCallback {
    final ChatRoomFragment fragment;

    ChatRoomInfoDoneCallback(ChatRoomFragment chatRoomFragment) {
        this.fragment = chatRoomFragment;
    }

    @Override
    public void onDone(Object result) {
        ApiResponse response = (ApiResponse) result;
        DebugLog.log("Chat-Tracking", fragment.thread.getEntityID() + "Chatroom get room info successfully");
        fragment.onRoomInfoLoaded(response);
    }
}
