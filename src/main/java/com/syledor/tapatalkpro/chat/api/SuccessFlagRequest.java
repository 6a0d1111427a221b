/*
 * Sends an asynchronous request to the given address and passes SuccessFlagCallback true only when
 * the parsed reply exists and has an OK status.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class SuccessFlagRequest {

    private Context context;

    public SuccessFlagRequest(Context context){
        this.context = context;
    }

    public void fetchSuccess(final String url, final SuccessFlagCallback callback){
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                // Any other reply, including one that could not be parsed, gives false. Data in
                // the reply is not read, and the callback is called without a null check.
                if (response != null && response.isStatusOk()) {
                    callback.onSuccess(true);
                }else {
                    callback.onSuccess(false);
                }
            }
        });
    }

    public interface SuccessFlagCallback{

        void onSuccess(boolean success);

    }

}
