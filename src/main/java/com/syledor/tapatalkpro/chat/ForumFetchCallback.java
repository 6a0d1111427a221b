package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import rx.Emitter;

/**
 * Hands a forum loaded from the server to the emitter of the observable that asked for it, then
 * completes it.
 */
class ForumFetchCallback implements ForumLoader.ForumCallback {
    final Emitter<TapatalkForum> emitter;

    /** owner is the subscribe action that made the request. */
    ForumFetchCallback(Object owner, Emitter<TapatalkForum> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onForumLoaded(TapatalkForum forum) {
        emitter.onNext(forum);
        emitter.onCompleted();
    }
}
