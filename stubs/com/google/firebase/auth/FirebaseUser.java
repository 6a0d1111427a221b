// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** The signed-in user: its id, and an id token for it. */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String idToken = UUID.randomUUID().toString();

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The user's id token; forceRefresh has no effect, the token stays valid while signed in. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
