/*
 * Adapts one NetworkClient response to an RxJava Emitter. On success it emits the parsed
 * ApiResponse, which may be null, and then completes. On failure it passes the exception on as an
 * error.
 */
package com.syledor.tapatalkpro.chat.api;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import okhttp3.Call;

import rx.Emitter;
import rx.functions.Action1;

class EmitterCallback extends NetworkClient.ResponseCallback {

    /**
     * Each request gets either one onNext followed by onCompleted, or a single onError.
     */
    final Emitter emitter;

    EmitterCallback(Action1 emitterAction, Emitter emitter){
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        ApiResponse response = ApiResponse.parse(data);
        emitter.onNext(response);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception exception) {
        emitter.onError(exception);
    }
}
