// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account: its email, name, photo and ID token. */
public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String email, String displayName, Uri photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    /**
     * The email is returned as given; the Play services account gives null unless the sign-in
     * asked for it with requestEmail().
     */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
