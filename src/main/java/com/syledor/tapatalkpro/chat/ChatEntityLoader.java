/*
 * Emits, in one step, the image messages stored for the owning adapter's thread, read from the
 * local message DAO by the thread's entity ID, and then completes the emitter.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.core.DaoCore;

import rx.Emitter;
import rx.functions.Action1;

class ChatEntityLoader implements Action1 {
    final ChatMessageAdapter owner;

    ChatEntityLoader(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    public void call(Object input) {
        Emitter emitter = (Emitter)input;
        emitter.onNext(DaoCore.daoSession.getMessageDao().loadImageMessages(this.owner.thread.getEntityID()));
        emitter.onCompleted();
    }
}
