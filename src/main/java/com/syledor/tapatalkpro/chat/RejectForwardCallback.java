/*
 * Forwards a failed forum-status fetch to ChatRoomJoiner's join promise, rejecting with the
 * joiner's own code (for example 2416) instead of the error message.
 */
package com.syledor.tapatalkpro.chat;

import org.jdeferred.FailCallback;

 class RejectForwardCallback implements FailCallback {
    final ChatRoomJoiner.ConnectRequest parent;

    RejectForwardCallback(ChatRoomJoiner.ConnectRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(Object result) {
        String msg = (String) result;
        parent.deferred.reject(parent.joiner.errorCode);
    }
}
