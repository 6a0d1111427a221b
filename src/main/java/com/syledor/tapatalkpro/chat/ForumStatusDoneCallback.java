package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.ForumStatus;

import org.jdeferred.DoneCallback;

class ForumStatusDoneCallback implements DoneCallback {

    final ConnectRequest request;

    ForumStatusDoneCallback(ConnectRequest request) {
        this.request = request;
    }

    /**
     * Resolves with the owner's forumStatus, not the passed value. If the activity reference is
     * null or cleared, it returns and the deferred stays unresolved.
     */
    @Override
    public void onDone(Object o) {
        ForumStatus forumStatus = (ForumStatus)o;
        if (request.owner.activityRef == null || request.owner.activityRef.get() == null) {
            return;
        }
        request.deferred.resolve(request.owner.forumStatus);
    }
}
