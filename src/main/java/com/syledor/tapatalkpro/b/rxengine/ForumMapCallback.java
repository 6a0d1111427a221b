/*
 * Turns an engine response into a single Boolean for an Rx Emitter. The response body is cast to a
 * HashMap, its result entry is read with the reader's default when absent, and then the emitter
 * completes.
 */
package com.syledor.tapatalkpro.b.rxengine;

import com.syledor.tapatalkpro.net.EngineResponse;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.json.MapConfigReader;

import java.util.HashMap;

import rx.Emitter;

class ForumMapCallback extends AbstractEngineCallback {
    final Emitter emitter;

    @Override
    public void onResponse(EngineResponse response) {
        HashMap<String, Object> data = (HashMap<String, Object>) response.getResponse();
        MapConfigReader configReader = new MapConfigReader(data);
        boolean result = configReader.getBoolean("result", MapConfigReader.defaultBoolean);
        emitter.onNext(result);
        emitter.onCompleted();
    }

    ForumMapCallback(PostModerationApi api, Emitter emitter) {
        super();
        this.emitter = emitter;
    }
}
