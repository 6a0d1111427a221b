// Stand-in for com.facebook.login.LoginManager (Facebook SDK).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Facebook login of the stand-in device: a login the app asks for succeeds at once with the
 * account whose email the system property {@value #ACCOUNT_PROPERTY} names, and is cancelled when
 * none is named.
 */
public class LoginManager {

    /** The system property naming the email of the Facebook account the device logs in with. */
    public static final String ACCOUNT_PROPERTY = "standin.facebook.account";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String email = System.getProperty(ACCOUNT_PROPERTY, "");
        if (email.isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken("facebook-token-" + email, String.valueOf(Math.abs(email.hashCode())));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
