/*
 * Adapts a NetworkClient reply to an Rx emitter. A JSONObject is parsed into an ApiResponse and
 * emitted, anything else emits null, and completion follows in both cases.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

import rx.Emitter;
import rx.functions.Action1;

class ResponseEmitter extends NetworkClient.ResponseCallback {
    final Emitter emitter;
    ResponseEmitter(Action1 creator, Emitter emitter) {
        this.emitter = emitter;
    }
    
    @Override
    public void onSuccess(Object o) {
        if (o != null && o instanceof JSONObject) {
            ApiResponse res = ApiResponse.parse(o);
            emitter.onNext(res);
        } else {
            emitter.onNext(null);
        }

        emitter.onCompleted();
    }
}
