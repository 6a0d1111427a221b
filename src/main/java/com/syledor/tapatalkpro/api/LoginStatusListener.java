/*
 * Re-runs a pending XML-RPC forum call after a sign-in succeeds, using the call method captured at
 * construction.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.net.net.forum.XmlRpcForumCall;

final class LoginStatusListener implements ForumSignIn.SignInListener {
    final EngineCallback engine;
    final XmlRpcForumCall listener;
    final TapatalkEngine.CallMethod method;

    LoginStatusListener(EngineCallback engine, XmlRpcForumCall listener, TapatalkEngine.CallMethod method) {
        this.engine = engine;
        this.listener = listener;
        this.method = method;
    }

    @Override
    public void onFailure(int errorResourceId, String errMsg, String forumUrl) {

    }

    @Override
    public void onSuccess(ForumStatus status) {
        // The call is repeated only when the engine callback reports it is done and the returned
        // status shows a logged-in user. Otherwise nothing happens, as with a failure.
        if (engine.isDone() && status.isLogin()) listener.prepareAndExecute(method);
    }
}
