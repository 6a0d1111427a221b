/*
 * Loads chat messages for a thread either from the Firebase "messages" node or from the local
 * message DAO, and marks a thread's unread messages as read. loadMessages works in two stages: a
 * single-value Firebase query produces a DataSnapshot, and flatMap turns each snapshot into a
 * message list through ChatMessageLoader on the io scheduler. loadCachedMessages reads one page
 * straight from the DAO. markThreadRead writes read flags back to the same DAO in the background.
 */
package com.syledor.tapatalkpro.api;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class ChatMessageRepository {

    public Observable<List<BMessage>> loadMessages(final BThread thread, final long endTime, final int pageSize) {
        return Observable.create(new Action1<Emitter<DataSnapshot>>() {
            @Override
            public void call(Emitter<DataSnapshot> emitter) {
                Query ref = FirebasePaths.getThreadRef(thread.getEntityID(), thread.getType()).child("messages");
                // An endTime of 0 means no upper bound. A missing or zero clear time means no
                // lower bound; otherwise messages older than the clear time are excluded. For
                // example, endTime 0 with a clear time of 1000 gives the range 1000 to
                // Long.MAX_VALUE.
                long end = endTime == 0 ? Long.MAX_VALUE : endTime;
                long start = thread.getClearTime() == null || thread.getClearTime().getTime() == 0
                        ? 0 : thread.getClearTime().getTime();
                // Ordered by the "time" child, limitToLast keeps the newest pageSize messages
                // inside the time range.
                Query query = ref.limitToLast(pageSize).orderByChild("time").startAt(start).endAt(end);
                // A single-value listener reads the query once instead of watching for later
                // changes; it is given the emitter this stage emits through.
                query.addListenerForSingleValueEvent(new MessageQueryListener(thread, query, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<DataSnapshot, Observable<List<BMessage>>>() {
                    @Override
                    public Observable<List<BMessage>> call(DataSnapshot dataSnapshot) {
                        return Observable.create(new ChatMessageLoader(thread, dataSnapshot),
                                Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    public Observable<List<BMessage>> loadCachedMessages(final BThread thread, final long endTime, final int pageSize) {
        return Observable.create(new Action1<Emitter<List<BMessage>>>() {
            // No scheduler is set here, so the DAO read runs on the subscribing thread, and
            // exactly one list is emitted before completion.
            @Override
            public void call(Emitter<List<BMessage>> emitter) {
                List<BMessage> messages = DaoCore.getDaoSession().getMessageDao().loadPage(thread, endTime, pageSize);
                emitter.onNext(messages);
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public void markThreadRead(String entityId) {
        // This is fire-and-forget: the work runs on the io scheduler and its Boolean result is
        // dropped. It yields false for an unknown thread or for one with no unread messages.
        // Otherwise every unread message is flagged and all are saved in one transaction.
        Observable.just(entityId)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        BThread thread =  DaoCore.fetchEntity(BThread.class, s);
                        if (thread == null) {
                            return false;
                        } else {
                            List<BMessage> unreadMessages = thread.getUnReadMessages();
                            if (StringUtils.isEmptyList(unreadMessages)) {
                                return false;
                            }

                            for (BMessage message : unreadMessages) {
                                message.setIsRead(true);
                            }
                            DaoCore.getDaoSession().getMessageDao().insertOrReplaceInTx(unreadMessages);
                            return true;
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(Subscribers.empty());
    }
}
