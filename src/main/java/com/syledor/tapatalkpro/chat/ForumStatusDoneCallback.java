package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.ForumStatus;

import org.jdeferred.DoneCallback;

class ForumStatusDoneCallback implements DoneCallback {

    final ChatRoomJoiner.ConnectRequest request;

    ForumStatusDoneCallback(ChatRoomJoiner.ConnectRequest request) {
        this.request = request;
    }

    /**
     * Once the forum status is in, resolves the join with the joiner's code, so the room asks for
     * the forum login. If the activity reference is null or cleared, it returns and the deferred
     * stays unresolved.
     */
    @Override
    public void onDone(Object o) {
        ForumStatus forumStatus = (ForumStatus)o;
        if (request.joiner.activityRef == null || request.joiner.activityRef.get() == null) {
            return;
        }
        request.deferred.resolve(request.joiner.errorCode);
    }
}
