/*
 * Finishes a StatusSource emitter with one ForumStatus per fetch, then completes it. On success
 * the fetched status is passed on. On failure a fresh status holding only the forum is emitted
 * instead, so a failed fetch does not raise an error in the merged search; the error code and
 * message are dropped.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Emitter;

class ForumStatusCallback implements ForumEngineTask.ForumStatusCallback {
    final ForumSearchLoader.StatusSource parent;
    final Emitter emitter;
    ForumStatusCallback(ForumSearchLoader.StatusSource parent, Emitter emitter) {
        this.parent = parent;
        this.emitter = emitter;

    }

    @Override
    public void onError(int i, String s) {
        ForumStatus forumStatus = new ForumStatus(parent.loader.context);
        forumStatus.tapatalkForum = parent.forum;
        emitter.onNext(forumStatus);
        emitter.onCompleted();
    }

    @Override
    public void onSuccess(ForumStatus forumStatus) {
        emitter.onNext(forumStatus);
        emitter.onCompleted();
    }
}
