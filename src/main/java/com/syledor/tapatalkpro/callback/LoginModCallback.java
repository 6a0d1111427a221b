/*
 * Maps a moderator-only engine reply to a MemberResult holding the user list parsed by the owning
 * repository's parseUserList, emitting it once on the Rx emitter and then completing.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;
import java.util.List;

import rx.Emitter;

class LoginModCallback extends AbstractEngineCallback {
    final MemberListRepository outer;
    final Emitter emitter;

    @Override
    public void onResponse(EngineResponse response) {
        HashMap<String, Object> userMap = (HashMap<String, Object>) response.getResponse();
        MapConfigReader map = new MapConfigReader(userMap);
        // Missing key defaults to true.
        Boolean isLoginMod = map.getBoolean("is_login_mod", true);
        MemberListRepository.MemberResult<List<UserBean>> result = new MemberListRepository.MemberResult<>(isLoginMod);
        result.setResult(map.getBoolean("result", MapConfigReader.defaultBoolean));
        map.getString("result_text", "");
        // The list is parsed only when the reply marks a moderator session; otherwise value stays
        // null while isResult still carries the reply's result flag.
        if (result.isLoginMod()) {
            result.setValue(outer.parseUserList(response));
        }
        emitter.onNext(result);
        emitter.onCompleted();
    }

    LoginModCallback(MemberListRepository outer, Emitter emitter) {
        this.outer = outer;
        this.emitter = emitter;
    }
}
