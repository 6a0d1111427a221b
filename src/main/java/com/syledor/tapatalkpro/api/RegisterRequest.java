/*
 * Registers a new account. It collects the name, email, encoded password and any saved onboarding
 * choices and posts them to the register endpoint. The post is either a plain form request or a
 * multipart upload with an avatar image, and the parsed response goes to the callback.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import java.util.HashMap;

public class RegisterRequest {
    private Context context;
    private RegisterCallback callback;

    public RegisterRequest(Context context) {
        this.context = context;
    }

    /**
     * Both request paths end here; a response that parse returns as null is passed on as null.
     */
    private void handleResponse(Object object) {
        ApiResponse response = ApiResponse.parse(object);
        if (response == null) {
            callback.onResult(null);
            return;
        }
        callback.onResult(response);
    }

    public interface RegisterCallback {
        void onResult(ApiResponse response);
    }

    public void register(String name, String email, String password, Uri uri, RegisterCallback callback) {
        // Without a callback nothing is sent at all.
        if (callback == null)
            return;
        // The callback is kept on the instance because handleResponse reads it later; a second
        // register call on the same instance replaces it.
        this.callback = callback;

        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        // A logged-in session sends its user and token; otherwise the request is built without a
        // user.
        if (UserSession.getInstance().isLoggedIn()) {
            builder.withUserAndToken();
        } else {
            builder.withoutUser();
        }
        HashMap<String, Object> params = builder.toMap();
        params.put("username", name);
        params.put("email", email);
        params.put("password", StringUtils.encodePassword(password));
        // Followed subforums and selected tags are added only when onboarding saved a non-empty
        // value for them.
        String branded_follows = OnboardingPrefs.getFollowedFids();
        if(!StringUtils.isEmpty(branded_follows))
            params.put("subforums", branded_follows);
        String tag_ids = OnboardingPrefs.getSelectedTags();
        if(!StringUtils.isEmpty(tag_ids))
            params.put("tags", tag_ids);
        String wom_token = "";
        if(!StringUtils.isEmpty(wom_token))
            params.put("wom_token", wom_token);

        String url = "https://sso.forumapp.example/v2/register";
        // With no image Uri the form goes through NetworkClient. With one, ImageUploader sends the
        // same fields plus the avatar part, and its success flag is ignored: its data, null on
        // failure, goes straight to handleResponse.
        if (StringUtils.isEmpty(uri)) {
            NetworkClient client = new NetworkClient(context);
            client.setDebugMode(true);
            client.post(url, params, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse(data);
                }
            });

        } else {
            ImageUploader.getInstance().uploadImage(context, url, params, uri, new ImageUploader.UploadCallback() {
                @Override
                public void onResult(boolean success, Object data) {
                    handleResponse(data);
                }
            });
        }
    }
}
