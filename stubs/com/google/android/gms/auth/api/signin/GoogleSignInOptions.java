// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google sign-in).
package com.google.android.gms.auth.api.signin;

/** What a Google sign-in asks for: the email and an ID token for a web client. */
public class GoogleSignInOptions {

    /**
     * The Play services default also asks for the user's ID and basic profile; this stub has no
     * field for either.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean requestEmail;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public boolean isEmailRequested() {
        return requestEmail;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
