/*
 * Adapts a NetworkClient request to an Rx emitter, so one request becomes a stream of at most one
 * value.
 */
package com.syledor.tapatalkpro.b.account;

import okhttp3.Call;

import rx.Emitter;
import rx.functions.Action1;

import com.syledor.tools.json.NetworkClient;

// Hands the raw response to the emitter; parsing happens downstream.
class SearchEmitterCallback extends NetworkClient.ResponseCallback {
    final Emitter emitter;

    SearchEmitterCallback(Action1 action, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object response) {
        this.emitter.onNext(response);
        // Completing right after the single value ends the stream for each request.
        this.emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception exception) {
        // A failure ends the stream with the exception and no value.
        this.emitter.onError(exception);
    }
}
