// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google sign-in).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/** The outcome of a Google sign-in: the account when it succeeded, and its status. */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
