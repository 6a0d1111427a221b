package com.syledor.tools.json;

import android.content.Context;

public class RequestHelper {

    private Context context;
    private NetworkClient client;

    public RequestHelper(Context ctx) {
        context = ctx;
        client = new NetworkClient(context);
    }

    /**
     * Fire and forget.
     *
     * @param url provided url to fire pre-defined request
     */
    public void fireAndForget(String url) {
        // Success and failure both end in this empty onSuccess, because onFailure forwards to
        // onSuccess(null).
        client.getObject(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {

            }
        });
    }
}
