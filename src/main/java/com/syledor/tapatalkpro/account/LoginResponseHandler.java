/*
 * Reads the "result" flag and the "result_text" message from an engine response map into a
 * UserService.IgnoreUserResult, then emits it and completes.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;

import java.util.HashMap;

import rx.Emitter;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.json.MapConfigReader;

class LoginResponseHandler extends AbstractEngineCallback {
    final Emitter emitter;

    @Override
    public void onResponse(EngineResponse result) {
        UserService.IgnoreUserResult ignoreUserResult = new UserService.IgnoreUserResult();
        // Any exception while reading is logged, and the partly filled result is still emitted, so
        // the stream always gets one value followed by completion.
        try {
            HashMap<String, Object> response = (HashMap<String, Object>) result.getResponse();
            MapConfigReader reader = new MapConfigReader(response);
            ignoreUserResult.success = reader.getBoolean("result", MapConfigReader.defaultBoolean);
            ignoreUserResult.message = reader.getString("result_text", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        emitter.onNext(ignoreUserResult);
        emitter.onCompleted();
    }

    LoginResponseHandler(UserService.LoginTask loginTask, Emitter emitter) {
        super();
        this.emitter = emitter;
    }
}
