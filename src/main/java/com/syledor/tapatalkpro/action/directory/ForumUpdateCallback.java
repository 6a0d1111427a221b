/*
 * Completes a ForumSettingsUpdater request. A JSON object reply is parsed into an ApiResponse and
 * emitted, any other or missing reply emits null, and the stream completes in both cases.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import org.json.JSONObject;

import rx.Emitter;

class ForumUpdateCallback extends NetworkClient.ResponseCallback {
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

    ForumUpdateCallback(ForumSettingsUpdater forumUpdater, Emitter emitter) {
        this.emitter = emitter;
    }
}
