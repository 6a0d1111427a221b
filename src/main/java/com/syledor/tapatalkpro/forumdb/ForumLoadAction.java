/*
 * Emits the forum that ForumRepository loads for the stored id, then completes. The load runs on
 * whatever thread the Observable is subscribed on.
 */
package com.syledor.tapatalkpro.forumdb;

import rx.Emitter;
import rx.Observer;
import rx.functions.Action1;

class ForumLoadAction implements Action1 {
    final int forumId;

    ForumLoadAction(ForumManager forumManager, int forumId) {
        this.forumId = forumId;
    }

    @Override
    public void call(Object o) {
        Observer inEmitter = (Emitter) o;
        inEmitter.onNext(ForumRepository.loadForum(forumId));
        inEmitter.onCompleted();
    }
}
