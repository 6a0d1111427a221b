/*
 * Turns a Firebase snapshot of chat messages into a list of BMessage entities for an RxJava
 * Emitter. Each keyed child is converted, tied to the given thread, marked read and saved through
 * DaoCore, then collected unless its status is 1. The list is emitted once and the stream is
 * completed, so a subscriber gets a single value, which is empty when the snapshot is null.
 */
package com.syledor.tapatalkpro.api;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;
import com.google.firebase.database.DataSnapshot;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseMessageEntity;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class ChatMessageLoader implements Action1 {
    final BThread thread;
    final DataSnapshot snapshot;

    ChatMessageLoader(BThread thread, DataSnapshot snapshot) {
        this.thread = thread;
        this.snapshot = snapshot;
    }

    @Override
    public void call(Object o) {
        Emitter emitter = (Emitter)o;
        List<BMessage> messages = new ArrayList<>();
        if (snapshot != null) {
            snapshot.getChildren();
            for (DataSnapshot data  : snapshot.getChildren()){
                // Children with an empty key are skipped before any entity is built from them.
                if (StringUtils.isEmpty(data.getKey())) {
                    continue;
                }
                String firebaseId= data.getKey();
                FirebaseEntity firebaseEntity = new FirebaseMessageEntity(data, firebaseId);
                BMessage msg = (BMessage)firebaseEntity.getEntity();
                msg.setDelivered(0);
                // Messages without a sender are dropped after the delivered flag is reset, but
                // before they are marked read, attached to the thread or saved.
                if (msg.getSender() == null) {
                    continue;
                }

                msg.setIsRead(true);
                msg.setThread(thread);
                // The save happens before the status filter, so messages with status 1 are still
                // persisted even though they are left out of the emitted list.
                DaoCore.updateEntity((Entity) firebaseEntity.getEntity());
                if (msg.getStatus().intValue() != 1) {
                    messages.add(msg);
                }
            }
        }

        emitter.onNext(messages);
        emitter.onCompleted();
    }
}
