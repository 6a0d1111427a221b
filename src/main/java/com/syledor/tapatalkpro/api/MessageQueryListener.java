/*
 * Bridges a one-shot Firebase query to an RxJava Emitter. The first data event or cancellation
 * detaches this listener from the query, and then either emits the snapshot and completes or
 * signals an error. The thread is used only to tag log lines.
 */
package com.syledor.tapatalkpro.api;

import com.ralberia.chatsdk.dao.BThread;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.DebugLog;

import rx.Emitter;

class MessageQueryListener implements ValueEventListener {
    final BThread thread;
    final Query query;

    final Emitter emitter;

    MessageQueryListener(BThread thread, Query query, final Emitter emitter) {
        this.thread = thread;
        this.query = query;
        this.emitter = emitter;
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        // The listener is removed before emitting, so later changes to the query data cannot call
        // onNext after onCompleted.
        query.removeEventListener(this);
        this.emitter.onNext(data);
        this.emitter.onCompleted();
        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom query latest messages successfully");
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom query latest messages failed" + (databaseError == null ? "" : "code: " + databaseError.getCode() + ", "
            + "messages: " + databaseError.getMessage() + ", " + "detail: " + databaseError.getDetails()));
        query.removeEventListener(this);
        // The Firebase error message and code are carried into TkRxException, so subscribers can
        // read them in onError.
        TkRxException exception = new TkRxException(databaseError.getMessage(), databaseError.getCode(), null);
        this.emitter.onError(exception);
    }
}
