/*
 * Completes a ForumNameVerifier request. A JSON object reply is parsed into an ApiResponse and
 * emitted, anything else emits null, and the stream completes either way. Subscribers must
 * therefore handle a null value rather than an error.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

import rx.Emitter;

class VerifyNameCallback extends NetworkClient.ResponseCallback {
    final Emitter emitter;

    @Override
    public void onSuccess(Object o) {
        if (o == null || !(o instanceof JSONObject)) {
            emitter.onNext(null);
            emitter.onCompleted();
        } else {
            ApiResponse response = ApiResponse.parse(o);
            emitter.onNext(response);
            emitter.onCompleted();
        }
    }

    VerifyNameCallback(ForumNameVerifier forumNameVerifier, Emitter emitter) {
        this.emitter = emitter;
    }
}
