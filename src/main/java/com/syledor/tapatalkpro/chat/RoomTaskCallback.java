/*
 * When RoomUserLoader returns a response, builds a ChatRoomFragment.RoleUpdateTask from it, wraps
 * the task in a future and runs it on the shared ChatExecutor.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.chat.api.RoomUserLoader;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.net.ApiResponse;

import java.util.concurrent.RunnableFuture;

class RoomTaskCallback implements RoomUserLoader.RoomUserCallback {
    final ChatRoomFragment parent;

    RoomTaskCallback(ChatRoomFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(ApiResponse apiResponse) {
        // newTaskFor is given a null result value, so the future completes with null, and nothing
        // here waits on it.
        RunnableFuture<Integer> runnableFuture = ChatExecutor.getInstance().getExecutor().newTaskFor(new ChatRoomFragment.RoleUpdateTask(4, parent, apiResponse), null);
        ChatExecutor.getInstance().execute(runnableFuture);
    }


}
