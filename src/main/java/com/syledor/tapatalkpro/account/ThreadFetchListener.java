/*
 * Completes a server room lookup for ThreadOnSubscribe: the response data is parsed into a room
 * bean, turned into a BThread, stored through DaoCore and emitted. Every branch emits one value,
 * null when the response, its data or the converted thread is missing, and then completes.
 */
package com.syledor.tapatalkpro.account;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.net.ApiResponse;

import rx.Subscriber;

class ThreadFetchListener implements RoomListLoader.SingleRoomCallback {

    final Subscriber<? super BThread> subscriber;

    ThreadFetchListener(ThreadOnSubscribe owner, Subscriber<? super BThread> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResult(ApiResponse response) {
        if (response != null && response.getDataObject() != null) {

            // The thread is stored before it is emitted, so subscribers see it only after the
            // local store has been updated.
            BThread thread = ChatRoomThreads.toThread(
                    ChatManager.getInstance().parseRoomListBean(response.getDataObject()));
            if (thread != null) {
                DaoCore.updateEntity(thread);
                subscriber.onNext(thread);
            } else {
                subscriber.onNext(null);
            }
        } else {
            subscriber.onNext(null);
        }
        // Completion follows every branch, so the flatMap in ThreadUsersLoader always ends.
        subscriber.onCompleted();
    }
}
