package com.syledor.tapatalkpro.inbox;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;

import java.util.HashMap;

/**
 * The room of a new chat message was unknown: once its room has loaded, the message is put on
 * the inbox.
 */
class RoomUpdateHandler implements RoomListLoader.RoomMapCallback {

    final InboxFragment fragment;

    RoomUpdateHandler(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRoomsLoaded(HashMap<String, CachedMessage> roomMap) {
        BMessage message = fragment.pendingMessage;
        if (message == null || roomMap == null || message.getThread() == null) {
            return;
        }
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, message.getThread().getEntityID());
        if (thread != null) {
            message.setThread(thread);
        }
        new InboxFragment.UpdateMsgTask(fragment).execute(new BMessage[]{message});
    }
}
