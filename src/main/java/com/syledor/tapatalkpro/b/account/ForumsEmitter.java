/*
 * Adapts a NetworkClient reply into an Rx Emitter. A successful reply yields one list parsed by
 * ForumSearchManager.parseForumList, followed by completion, and a failed request yields onError
 * instead.
 */
package com.syledor.tapatalkpro.b.account;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;

import rx.Emitter;

class ForumsEmitter extends NetworkClient.ResponseCallback {
    final ForumSearchManager manager;
    final Emitter emitter;

    @Override
    public void onSuccess(Object jsonObject) {
        // forums stays null when the response cannot be parsed or has no data object, and that
        // null is still emitted before completion.
        ArrayList forums = null;
        ApiResponse response = ApiResponse.parse(jsonObject);
        if (response != null && response.getDataObject() != null) {
            JsonConfigReader configReader = new JsonConfigReader(response.getDataObject());
            // A missing tapatalk_forums entry falls back to the reader's default array.
            JSONArray array = configReader.getJSONArray("tapatalk_forums", JsonConfigReader.defaultArray);
            forums = manager.parseForumList(array);
        }
        emitter.onNext(forums);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        emitter.onError(e);
    }

    ForumsEmitter(ForumSearchManager manager, Emitter emitter) {
        super();
        this.manager = manager;
        this.emitter = emitter;
    }

}
