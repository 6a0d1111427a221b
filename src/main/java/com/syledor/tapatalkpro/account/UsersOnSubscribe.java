/*
 * Starts the Firebase read of one chat thread's newest messages and arms a timeout, wiring both to
 * a shared in-flight flag so that one result reaches the subscriber.
 */
package com.syledor.tapatalkpro.account;

import com.ralberia.chatsdk.dao.BThread;
import com.google.firebase.database.Query;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import java.util.Timer;

import rx.Observable;
import rx.Subscriber;

class UsersOnSubscribe implements Observable.OnSubscribe<ThreadUsersLoader.ThreadUsers> {

    final BThread thread;

    final ThreadUsersLoader loader;

    UsersOnSubscribe(ThreadUsersLoader loader, BThread thread) {
        this.loader = loader;
        this.thread = thread;
    }

    @Override
    public void call(Subscriber<? super ThreadUsersLoader.ThreadUsers> subscriber) {
        // The id stored for this thread marks where reading resumes: with 41 stored, only messages
        // of priority 42 or more are read, at most the last 100.
        long lastId =
                PreferenceUtil.getLong(loader.context, thread.getEntityID());
        Query query =
                FirebasePaths.getThreadRef(thread.getEntityID(),
                        thread.getType()).child("messages").orderByPriority().limitToLast(100).startAt(lastId + 1);

        // Starts true; FirebaseUsersListener clears it on any answer, and TimeoutTask emits only
        // while it is still true.
        final boolean[] isLoading = {true};

        FirebaseUsersListener listener = new FirebaseUsersListener(this, isLoading, query, subscriber);
        query.addListenerForSingleValueEvent(listener);

        // gives up with an empty result if no answer arrives within 20 seconds
        Timer timer = new Timer();
        timer.schedule(
                new TimeoutTask(this, timer, isLoading, query, listener, subscriber), 20000);
    }

}
