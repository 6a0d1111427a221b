/*
 * Fires once when the Firebase read started by UsersOnSubscribe takes too long: it stops its own
 * timer and, only if the shared flag still shows the read in flight, removes the listener, emits
 * an empty ThreadUsers and completes.
 */
package com.syledor.tapatalkpro.account;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

class TimeoutTask extends TimerTask {

    final Timer timer;

    final boolean[] isLoading;

    final ValueEventListener listener;

    final Query query;

    final Subscriber<? super ThreadUsersLoader.ThreadUsers> subscriber;

    final UsersOnSubscribe owner;

    TimeoutTask(UsersOnSubscribe owner, Timer timer, boolean[] isLoading, Query query, ValueEventListener listener, Subscriber<? super ThreadUsersLoader.ThreadUsers> subscriber) {
        this.owner = owner;
        this.timer = timer;
        this.isLoading = isLoading;
        this.query = query;
        this.listener = listener;
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        // Cancelled first, since each subscription gets its own Timer and nothing else ends its
        // thread.
        timer.cancel();
        if (isLoading[0]) {
            owner.loader.removeListenerSafely(query, listener);
            subscriber.onNext(new ThreadUsersLoader.ThreadUsers());
            subscriber.onCompleted();
        }
    }

}
