/*
 * Passes login results on to an Rx subscriber. A failure becomes a TkRxException that carries the
 * login code, and a success emits the forum status. Both paths then call onCompleted.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Subscriber;

class ForumStatusCallback implements CloudFlareLoginTask.LoginListener {
    final Subscriber subscriber;

    ForumStatusCallback(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onLoginFailed(int code, String str, String returnUrl) {
        // The login message becomes the exception text, and the login code is attached separately
        // with setErrorCode.
        TkRxException err = new TkRxException(str, 0, new Exception());
        err.setErrorCode(code);
        this.subscriber.onError(err);
        this.subscriber.onCompleted();
    }

    @Override
    public void onLoginSuccess(ForumStatus fs) {
        // The flag is cleared before the status is stored and emitted, so both see it cleared.
        fs.loginExpire = false;
        // Only forums that are stored locally get their status saved
        if (ForumRepository.loadForum(fs.tapatalkForum.getId().intValue()) != null) {
            ForumStatusManager.getInstance().update(fs);
        }
        this.subscriber.onNext(fs);
        this.subscriber.onCompleted();
    }
}
