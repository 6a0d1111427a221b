/*
 * Handles the PUT that OkTkAjaxAction.handleError reissues on a mapped host. It turns the JSON
 * object into the listener's convert result and passes that to onSuccess. Errors go back to
 * handleError as a PutObject action with null params, so a failing retry is tracked and checked
 * against the mapping again.
 */
package com.syledor.tools.net.net.okhttp;

import com.syledor.tools.json.NetworkClient.ResponseCallback;

import okhttp3.Call;

import org.json.JSONObject;

class PutObjectCallback extends AbstractJsonObjectCallback {

    final ResponseCallback listener;
    final String url;
    final OkTkAjaxAction ajaxAction;

    PutObjectCallback(OkTkAjaxAction ajaxAction, ResponseCallback listener, String url) {
        this.ajaxAction = ajaxAction;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onError(Call call, Exception e) {
        if (listener != null)
            ajaxAction.handleError(url, null, OkTkAjaxAction.Action.PutObject, listener, call, e);
    }

    @Override
    public void onResponse(Object convertErrorMsg) {
        if (listener != null) {
            listener.onSuccess(convertErrorMsg);
        }
    }

    @Override
    public Object asyncParseData(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        if (listener != null)
            return listener.convert(jsonObject);
        return jsonObject;
    }
}
