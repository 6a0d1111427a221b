// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in with a custom token: a JWT whose payload holds the user id under "uid" (and optional
 * "claims"). The token is not checked against a key; a token that is not such a JWT fails, as an
 * invalid custom token does. The signed-in user lasts until signOut.
 */
public class FirebaseAuth {

    /** Told when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final String uid = uidOf(token);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    source.setException(new Exception("The custom token format is incorrect."));
                    return;
                }
                FirebaseUser user = new FirebaseUser(uid, null, null);
                synchronized (FirebaseAuth.this) {
                    currentUser = user;
                }
                notifyListeners();
                source.setResult(new AuthResult(user));
            }
        });
        return source.getTask();
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) {
            l.onAuthStateChanged(this);
        }
    }

    /** The "uid" in the payload of a JWT, or null if token is not one. */
    private static String uidOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String uid = new JSONObject(new String(payload, "UTF-8")).optString("uid", "");
            return uid.length() == 0 ? null : uid;
        } catch (IllegalArgumentException | JSONException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
