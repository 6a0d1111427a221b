/*
 * Posts an anonymous registration request that carries the followed subforum ids and followee ids,
 * then reports the parsed ApiResponse to a RegisterCallback. The callback is also stored in a
 * field, but the response handler uses the copy captured for each call.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

public class SilentRegister {
    private Context context;
    private RegisterCallback callback;

    public interface RegisterCallback {
        void onResult(ApiResponse response);
    }

    public void register(String subforums, RegisterCallback callback) {
        // Without a context no request is sent and the callback is never called.
        if (context == null) {
            return;
        }
        // Also kept locally, so each response goes to the callback passed with its own call.
        this.callback = callback;
        final RegisterCallback requestCallback = callback;
        RequestParamsBuilder requestParamsBuilder = RequestParamsBuilder.create(context);
        requestParamsBuilder.withoutUser();
        HashMap<String, Object> params = requestParamsBuilder.toMap();
        // An empty subforums argument falls back to the fids stored in OnboardingPrefs. If that
        // value is empty too, the subforums key is left out of the request.
        if (StringUtils.isEmpty((CharSequence) subforums)) {
            subforums = OnboardingPrefs.getFollowedFids();
        }
        if (!StringUtils.isEmpty((CharSequence) subforums)) {
            params.put("subforums", subforums);
        }

        // followee_new is sent only when the stored followee ids are non-empty.
        String followeeIds = OnboardingPrefs.getFolloweeIds();
        if (!StringUtils.isEmpty((CharSequence) followeeIds)) {
            params.put("followee_new", followeeIds);
        }

        NetworkClient net = new NetworkClient(context);
        net.setDebugMode(true);
        net.post("https://sso.forumapp.example/v2/silent_register", params, new NetworkClient.ResponseCallback(){

            @Override
            public void onSuccess(Object result) {
                ApiResponse response= ApiResponse.parse(result);
                // A reply that cannot be parsed is reported as null, so callers must handle a null
                // response.
                if (response == null) {
                    requestCallback.onResult(null);
                    return;
                }
                requestCallback.onResult(response);
            }
        });
    }

    public SilentRegister(Context context) {
        this.context = context;
    }
}
