/*
 * Reads the whole response body as text and parses it as a JSON object, which is returned as the
 * parsed data for subclasses.
 */
package com.syledor.tools.net.net.okhttp;

import com.zhy.http.okhttp.callback.TkBaseCallback;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class AbstractJsonObjectCallback extends TkBaseCallback {

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        String json = response.body().string();
        // Malformed JSON makes this constructor throw, so the exception leaves the method before
        // the explicit close below.
        JSONObject baseJsonData = new JSONObject(json);
        try {
            response.body().close();
        } catch (Exception e) {
        }
        return baseJsonData;
    }
}
