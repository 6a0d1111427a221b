// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication).
package com.google.firebase.auth;

/** The outcome of a sign-in: the signed-in user. */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
