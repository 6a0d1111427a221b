/*
 * Thin wrappers around NetworkClient for GET calls whose reply the caller does not consume.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class GetRequest {

    private Context context;

    public GetRequest(Context context){
        this.context = context;
    }

    public void sendGet(String url) {
        // No callback is passed, so the reply is not read here.
        new NetworkClient(context).syncGetObject(url, null);
    }

    public void request(String url, GetCallback callback) {
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse.parse(data);
            }
        });
    }

    public interface GetCallback{

    }

}
