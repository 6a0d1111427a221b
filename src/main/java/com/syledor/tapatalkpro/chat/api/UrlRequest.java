/*
 * Runs an asynchronous request to the given address and gives UrlCallback the parsed ApiResponse
 * when it holds a data object, or null otherwise.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class UrlRequest {

    private Context context;

    public UrlRequest(Context context){
        this.context = context;
    }

    public void request(String url,final UrlCallback callback) {
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                // The reply's status flag is not checked, so a reply with any data object is
                // passed on. The callback must be non-null, because it is called without a check.
                if (response != null && response.getDataObject() != null){
                    callback.onResult(response);
                }
                else {
                    callback.onResult(null);
                }
            }
        });
    }

    public interface UrlCallback{

        void onResult(ApiResponse response);

    }

}
