/*
 * Passes the result of a token fetch to an Rx emitter. The auth flag is stored on the owning
 * action's owner first. A success then emits the result string and completes, and a failure ends
 * the stream with a TkRxException that carries the error message.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.action.directory.DynamicTokenFetcher;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Emitter;

class ActionResultListener implements DynamicTokenFetcher.TokenCallback {
    final RemoteTokenAction action;
    final Emitter emitter;

    ActionResultListener(RemoteTokenAction action, Emitter emitter) {
        this.action = action;
        this.emitter = emitter;
    }

    @Override
    public void onResult(boolean isSuccess, String result, boolean isAuth, String errorMsg) {
        action.owner.isAuth = isAuth;
        if(isSuccess) {
            emitter.onNext(result);
            emitter.onCompleted();
        } else {
            emitter.onError(new TkRxException(errorMsg));
        }
    }
}
