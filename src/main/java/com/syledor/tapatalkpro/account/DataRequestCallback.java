/*
 * Bridges a NetworkClient reply into an Rx emitter for ForumSettingsLoader. A JSON object whose
 * "status" is true has its "data" object parsed by the loader's parseForumSettings, and the result
 * is emitted, followed by completion. A false status or a non-object reply ends with a
 * TkRxException.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import okhttp3.Call;

import org.json.JSONObject;

import rx.Emitter;

import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

class DataRequestCallback extends NetworkClient.ResponseCallback {
    final ForumSettingsLoader.DataRequestTask dataTask;
    final Emitter emitter;

    public void onSuccess(Object data) {
        // A response that is not a JSON object ends with an error.
        if (data instanceof JSONObject) {
            JsonConfigReader reader = new JsonConfigReader((JSONObject) data);
            boolean status = reader.getBoolean("status", JsonConfigReader.defaultBoolean);
            if (status) {
                emitter.onNext(dataTask.forumSettingsLoader.parseForumSettings(reader.getJSONObject("data")));
                emitter.onCompleted();
            } else {
                emitter.onError(new TkRxException("requesting failed"));
            }
        } else {
            emitter.onError(new TkRxException("requesting failed"));
        }
    }

    DataRequestCallback(ForumSettingsLoader.DataRequestTask dataRequestTask, Emitter emitter) {
        super();
        this.dataTask = dataRequestTask;
        this.emitter = emitter;
    }

    /**
     * Network failures pass the original exception through unchanged, so subscribers can tell them
     * apart from the TkRxException of a rejected reply.
     */
    public void onFailure(Call call, Exception e) {
        emitter.onError(e);
    }
}
