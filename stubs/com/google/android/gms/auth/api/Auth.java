// Stand-in for com.google.android.gms.auth.api.Auth (Google sign-in, Google Play services).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in of the stand-in device, which has no Google account: the sign-in screen the
 * app starts answers nothing, and every result read back is a cancelled sign-in.
 */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static class GoogleSignInApi {

        /** Status code of a sign-in the user left. */
        public static final int SIGN_IN_CANCELLED = 12501;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }

        public void signOut(GoogleApiClient client) {
        }
    }

}
