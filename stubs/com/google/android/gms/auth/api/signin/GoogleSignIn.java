// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/** The stand-in device has no Google account, so no account was ever signed in. */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
