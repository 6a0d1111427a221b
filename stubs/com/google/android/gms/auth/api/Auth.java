// Stand-in for com.google.android.gms.auth.api.Auth (Google sign-in, Google Play services).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in of the stand-in device. The sign-in screen the app starts answers nothing; a
 * result read back is the device's account (see GoogleSignIn), signed in, or a cancelled sign-in
 * when it has none.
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
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
            if (account == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
        }

        public void signOut(GoogleApiClient client) {
        }
    }

}
