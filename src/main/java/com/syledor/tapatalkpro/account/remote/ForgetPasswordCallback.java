/*
 * Turns a forget_password engine response into one PasswordResult item and completes, so
 * subscribers get an outcome object instead of the raw response.
 */
package com.syledor.tapatalkpro.account.remote;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;
import rx.functions.Action1;

class ForgetPasswordCallback extends AbstractEngineCallback {

    final Emitter emitter;

    ForgetPasswordCallback(Action1 action, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        // The error message is copied whatever the outcome. verified is read only when the
        // response is a HashMap and otherwise stays false, so failure reaches subscribers as an
        // item, never through onError.
        AccountApi.PasswordResult passwordResult = new AccountApi.PasswordResult();
        engineResponse.isSuccess();
        passwordResult.errorMessage = engineResponse.getErrorMessage();
        if (engineResponse.getResponse() instanceof HashMap) {
            HashMap result = (HashMap) engineResponse.getResponse();
            MapConfigReader reader = new MapConfigReader(result);
            passwordResult.verified = reader.getBoolean("verified", MapConfigReader.defaultBoolean);
        }
        emitter.onNext(passwordResult);
        emitter.onCompleted();
    }
}
