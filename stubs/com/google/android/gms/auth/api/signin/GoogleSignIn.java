// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * The Google account signed in on the stand-in device: the one whose email the system property
 * {@value #ACCOUNT_PROPERTY} names, or none when it is not set.
 */
public final class GoogleSignIn {

    /** The system property naming the email of the Google account the device signs in with. */
    public static final String ACCOUNT_PROPERTY = "standin.google.account";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = System.getProperty(ACCOUNT_PROPERTY, "");
        if (email.isEmpty()) {
            return null;
        }
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        return new GoogleSignInAccount(email, name, null, "google-id-token-" + email);
    }
}
