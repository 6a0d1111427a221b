/*
 * Adapts a JSON-array POST response to a NetworkClient.ResponseCallback. asyncParseData lets the
 * listener convert the parsed array, and onResponse passes the data to onSuccess. onError hands
 * the failure, together with the original method and params, back to the OkTkAjaxAction tagged as
 * PostArray.
 */
package com.syledor.tools.net.net.okhttp;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;

import com.syledor.tools.json.NetworkClient;

class PostArrayCallback extends AbstractJsonArrayCallback {

    final NetworkClient.ResponseCallback listener;
    final String method;
    final HashMap params;
    final OkTkAjaxAction action;

    @Override
    public Object asyncParseData(Object baseJsonData) {
        // Without a listener, the JSONArray is returned unchanged. With one, whatever convert
        // returns is returned instead.
        Object jsonArray = (JSONArray) baseJsonData;
        if (listener != null) {
            jsonArray = listener.convert(jsonArray);
        }
        return jsonArray;
    }

    PostArrayCallback(OkTkAjaxAction okTkAjaxAction, NetworkClient.ResponseCallback listener, String method, HashMap params) {
        this.action = okTkAjaxAction;
        this.listener = listener;
        this.method = method;
        this.params = params;
    }

    @Override
    public void onError(Call call, Exception e) {
        action.handleError(method, params, OkTkAjaxAction.Action.PostArray, listener, call, e);
    }

    @Override
    public void onResponse(Object data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }
}
