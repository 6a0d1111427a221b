/*
 * Connects the forum status fetch to ForumStatusLoader's emitter. A failure emits null instead of
 * an error, and the search chain treats that as nothing to search.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Emitter;

class StatusCallback implements com.syledor.tapatalkpro.api.ForumEngineTask.ForumStatusCallback {
    final Emitter emitter;


    @Override
    public void onError(int errAction, String errMsg) {
        emitter.onNext(null);
        emitter.onCompleted();
    }

    @Override
    public void onSuccess(ForumStatus forumStatus) {
        emitter.onNext(forumStatus);
        emitter.onCompleted();
    }

    StatusCallback(ForumStatusLoader forumStatusLoader, Emitter emitter) {
        this.emitter = emitter;
    }
}
