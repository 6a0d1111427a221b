/*
 * Fetches a chat auth token from the service and hands it to FirebaseTokenCallback. The callback
 * gets the same empty string for a reply without a data object, for a missing token key and for a
 * failed network call. So callers should treat an empty token as having no usable token.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import okhttp3.Call;

import org.json.JSONObject;

public class FirebaseTokenRequest {

    private Context context;

    public FirebaseTokenRequest(Context context){
        this.context = context;
    }

    public void fetchFirebaseToken(final FirebaseTokenCallback callback) {
        new NetworkClient(context).requestAsync(BaseUrls.buildUrlWithDefaults(context, "https://apis.forumchat.example/api/firebase/create_token"), new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                if (response == null || response.getDataObject() == null) {
                    callback.onToken("");
                    return;
                }
                JSONObject resultObj = response.getDataObject();
                // optString with a default covers a data object that lacks the auth_token key.
                callback.onToken(resultObj.optString("auth_token", ""));
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                // A null exception is logged with an empty suffix.
                DebugLog.log("Chat-Tracking", "Get Firebase token failed:" + (exception == null ? "" : exception.toString()));

                if (callback != null)
                    callback.onToken("");
            }
        });
    }

    public interface FirebaseTokenCallback{

        void onToken(String token);

    }
}
