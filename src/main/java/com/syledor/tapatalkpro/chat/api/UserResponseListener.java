/*
 * Bridges a NetworkClient reply into an rx Emitter for UserRepository.fetchUsers. onSuccess parses
 * the reply, emits the resulting ApiResponse (which may be null), then completes.
 */
package com.syledor.tapatalkpro.chat.api;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

import rx.Emitter;

class UserResponseListener extends NetworkClient.ResponseCallback {

    final Emitter emitter;
    UserResponseListener(Object caller, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object result) {

        ApiResponse apiResponse = ApiResponse.parse(result);
        emitter.onNext(apiResponse);
        emitter.onCompleted();
    }
}
