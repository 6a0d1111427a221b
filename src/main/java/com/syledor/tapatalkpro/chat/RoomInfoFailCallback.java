/*
 * Failure handler for ChatRoomFragment's room-info request: it gives a ChatRoomJoiner the response
 * code and the thread's entity ID, and lets RoomInfoDoneCallback act on the resolved code.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.DebugLog;

import org.jdeferred.FailCallback;

 class RoomInfoFailCallback implements FailCallback {
    final ChatRoomFragment parent;

    RoomInfoFailCallback(ChatRoomFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(Object rejectResult) {
        ApiResponse response = (ApiResponse) rejectResult;
        DebugLog.log("Chat-Tracking", parent.thread.getEntityID() + "Chatroom get room info faild");
        // Without a response there is no code to pass on, so only the log line above is written.
        // Only the resolved outcome of the join is handled here; a rejection gets no callback.
        if (response != null) {
            new ChatRoomJoiner(parent.activity, response.getCode(), parent.thread.getEntityID()).joinChatRoom().then(new RoomInfoDoneCallback(this, response));
        }
    }
}
