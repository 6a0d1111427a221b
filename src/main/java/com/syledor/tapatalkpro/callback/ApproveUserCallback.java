/*
 * Turns the engine's reply to a user-approval request into a MemberResult holding a Boolean and
 * pushes it through the Rx emitter given at construction, emitting one item and then completing.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;

class ApproveUserCallback extends AbstractEngineCallback {
    final Emitter emitter;

    @Override
    public void onResponse(EngineResponse response) {
        HashMap<String, Object> userMap = (HashMap<String, Object>) response.getResponse();
        MapConfigReader map = new MapConfigReader(userMap);
        // A reply without is_login_mod counts as a moderator reply, so the value below gets
        // filled.
        Boolean isLoginMod = map.getBoolean("is_login_mod", true);
        MemberListRepository.MemberResult<Boolean> result = new MemberListRepository.MemberResult<>(isLoginMod);
        result.setResult(map.getBoolean("result", MapConfigReader.defaultBoolean));
        map.getString("result_text", "");
        // Value stays null for non-moderator replies.
        if (result.isLoginMod()) {
            result.setValue(map.getBoolean("result", MapConfigReader.defaultBoolean));
        }
        emitter.onNext(result);
        emitter.onCompleted();
    }

    ApproveUserCallback(MemberListRepository outer, Emitter emitter) {
        this.emitter = emitter;
    }
}
