/*
 * Sends an asynchronous request to the given address and tells SuccessFlagCheckCallback whether
 * the parsed reply has an OK status. A reply that cannot be parsed counts as false.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class SuccessFlagCheck {

    private Context context;

    public SuccessFlagCheck(Context context){
        this.context = context;
    }

    public void checkSuccess(String url, SuccessFlagCheckCallback callback) {
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse responseV4 = ApiResponse.parse(data);
                // Only isStatusOk decides the result, and any data in the reply is ignored. The
                // callback is called without a null check.
                if (responseV4 != null && responseV4.isStatusOk()){
                    callback.onSuccess(true);
                }else {
                    callback.onSuccess(false);
                }
            }
        });
    }

    public interface SuccessFlagCheckCallback{

        void onSuccess(boolean success);

    }

}
