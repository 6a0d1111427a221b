// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Authentication).
package com.google.firebase.auth;

/** An id token of the signed-in user. */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
