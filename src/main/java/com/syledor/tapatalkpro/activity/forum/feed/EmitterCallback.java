/*
 * Adapts a network response callback to an RxJava emitter: whichever outcome arrives is emitted as
 * one value, and the stream then completes.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tools.json.NetworkClient;

import okhttp3.Call;

import rx.Emitter;

class EmitterCallback extends NetworkClient.ResponseCallback {
    final Emitter emitter;

    EmitterCallback(ForumImagesAction parent, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object response) {
        emitter.onNext(response);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception error) {
        // A failure is sent through onNext, not onError, so downstream steps receive the Exception
        // as an ordinary value.
        emitter.onNext(error);
        emitter.onCompleted();
    }
}
