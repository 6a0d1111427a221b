/*
 * Sends sign-in requests to the single sign-on service. Each path puts a RequestParamsBuilder map
 * plus call-specific fields into a request and routes the reply to handleSignInResponse, which
 * parses it and passes the result to the SignInCallback saved in a field. A call with a null
 * callback returns before any request is made.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

/**
 * Signs the user in to the single sign-on service, by password or by a Google/Facebook token.
 */
public class SignInHelper {
    private Context context;
    /**
     * Replaced by each sign-in call, so if two calls overlap on one helper both replies go to the
     * later callback.
     */
    private SignInCallback callback;

    public SignInHelper(Context context) {
        this.context = context;
    }

    public void signIn(String username, String email, String password, final SignInCallback callback) {
        if (callback == null) return;
        this.callback = callback;

        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        // The password request carries no user identity, unlike the social path, which adds the
        // session user when one is logged in.
        builder.withoutUser();
        HashMap<String, Object> paramsMap = builder.toMap();

        if (!StringUtils.isEmpty(username)) paramsMap.put("username", username);
        if (!StringUtils.isEmpty(email)) paramsMap.put("email", email);
        // The password is always sent, encoded by StringUtils.encodePassword, even when username
        // and email are both empty.
        paramsMap.put("password", StringUtils.encodePassword(password));

        String url = "https://sso.forumapp.example/v2/signin";
        NetworkClient client = new NetworkClient(context);
        client.setDebugMode(true);
        client.post(url, paramsMap, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSignInResponse(result);
            }
        });
    }

    public void signInWithSocial(TapatalkIdSignHelper.TIDSignActionType type, String oauthToken, final String email,
                                 final String username, final Uri image, final boolean isSyncAvatar, final SignInCallback callback) {
        if (callback == null) return;

        this.callback = callback;

        final String url;
        // Only the two connect types map to an endpoint; any other type returns without a request
        // and without calling the callback.
        if (TapatalkIdSignHelper.TIDSignActionType.GOOGLE_CONNECT.equals(type)) {
            url = "https://sso.forumapp.example/v2/google/connect";
        } else if (TapatalkIdSignHelper.TIDSignActionType.FACEBOOK_CONNECT.equals(type)) {
            url = "https://sso.forumapp.example/v2/facebook/connect";
        } else return;

        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        // When the UserSession is logged in, its user and token go with the request; otherwise the
        // request carries no user.
        if (UserSession.getInstance().isLogin()) builder.withUserAndToken();
        else builder.withoutUser();

        HashMap<String, Object> paramsMap = builder.toMap();
        paramsMap.put("oauth_token", oauthToken);
        if (!StringUtils.isEmpty(email)) paramsMap.put("email", email);
        if (!StringUtils.isEmpty(username)) paramsMap.put("username", username);

        // Onboarding choices, namely followed forum ids, selected tags and followee ids, are sent
        // only when non-empty.
        String subforums = OnboardingPrefs.getFollowedFids();
        if (!StringUtils.isEmpty(subforums)) paramsMap.put("subforums", subforums);

        String tags = OnboardingPrefs.getSelectedTags();
        if (!StringUtils.isEmpty(tags)) paramsMap.put("tags", tags);

        String womToken = "";
        if (!StringUtils.isEmpty(womToken)) paramsMap.put("wom_token", womToken);

        String followeeIds = OnboardingPrefs.getFolloweeIds();
        if (!StringUtils.isEmpty(followeeIds)) paramsMap.put("followee_new", followeeIds);

        // isSyncAvatar wins over a given image: it uploads the bundled default_avatar drawable
        // with the parameters. Otherwise a non-empty image Uri is uploaded, and with neither, the
        // map is posted through NetworkClient.
        if (isSyncAvatar) {
            ImageUploader.getInstance().uploadImageResource(context, url, paramsMap, R.drawable.default_avatar, new ImageUploader.UploadCallback() {
                @Override
                public void onResult(boolean isSuccess, Object result) {
                    // The upload's success flag is ignored; the result goes to the same parser,
                    // which decides what the callback sees.
                    handleSignInResponse(result);
                }
            });
        } else if (!StringUtils.isEmpty(image)) {
            ImageUploader.getInstance().uploadImage(context, url, paramsMap, image, new ImageUploader.UploadCallback() {
                @Override
                public void onResult(boolean isSuccess, Object result) {
                    handleSignInResponse(result);
                }
            });
        } else {
            NetworkClient client = new NetworkClient(context);
            client.setDebugMode(true);
            client.post(url, paramsMap, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleSignInResponse(result);
                }
            });
        }
    }

    private void handleSignInResponse(Object result) {
        ApiResponse apiResponse = ApiResponse.parse(result);
        // When ApiResponse.parse returns null the callback still fires, with null, so callers must
        // handle a null response.
        if (apiResponse == null) {
            callback.onSignInResponse(null);
            return;
        }

        callback.onSignInResponse(apiResponse);
    }

    public interface SignInCallback {
        void onSignInResponse(ApiResponse response);
    }
}
