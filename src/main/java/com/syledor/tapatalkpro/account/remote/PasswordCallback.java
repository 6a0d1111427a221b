/*
 * Passes updatePassword's engine response on as one item and completes, leaving the success check
 * to the subscriber; the action argument is not kept.
 */
package com.syledor.tapatalkpro.account.remote;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;
import rx.functions.Action1;

class PasswordCallback extends AbstractEngineCallback {

    final Emitter emitter;

    PasswordCallback(Action1 action, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        emitter.onNext(engineResponse);
        emitter.onCompleted();
    }
}
