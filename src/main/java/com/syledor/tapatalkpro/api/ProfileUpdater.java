/*
 * Sends profile field changes to the account API in one POST and reports the parsed reply.
 * updateUsername wraps a single username field and goes through updateProfile, which merges the
 * fields into the user and token parameters. The listener is a field, so a later call replaces the
 * one that receives a pending reply.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

import okhttp3.Call;

public class ProfileUpdater {
    private Context context;
    private UpdateListener listener;

    public ProfileUpdater(Context context) {
        this.context = context;
    }

    public void updateUsername(String username, UpdateListener listener) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("username", username);
        updateProfile(fields, listener);
    }

    public void updateProfile(HashMap<String, String> fields, UpdateListener listener) {
        // Without a context nothing is sent and the listener is never called.
        if (context == null) return;
        this.listener = listener;
        RequestParamsBuilder reqBuilder = RequestParamsBuilder.create(context);
        reqBuilder.withUserAndToken();
        HashMap<String, Object> params = reqBuilder.toMap();
        // The fields are added after the user parameters, so a field with the same key overwrites
        // them.
        params.putAll(fields);

        NetworkClient nc = new NetworkClient(context);
        nc.post("https://apis.example/api/user/profile/update", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onFailure(Call e, Exception error) {
                if (ProfileUpdater.this.listener == null) return;
                ProfileUpdater.this.listener.onUpdated(null);
            }

            @Override
            public void onSuccess(Object result) {
                if (ProfileUpdater.this.listener == null) return;
                ApiResponse response = ApiResponse.parse(result);
                ProfileUpdater.this.listener.onUpdated(response);
            }
        });
    }

    public interface UpdateListener {
        void onUpdated(ApiResponse response);
    }
}
