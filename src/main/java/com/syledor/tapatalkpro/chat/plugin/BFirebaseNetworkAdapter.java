/*
 * Base network adapter for Firebase-backed chat. authenticateWithMap signs in with a custom token,
 * passes the Firebase user to the subclass's loginWithUser, and settles its own deferred with the
 * outcome. The authStatus field lets only one sign-in run at a time: it leaves IDLE when a sign-in
 * starts, and resetStatus returns it to IDLE on each completion path, so a call made in between is
 * rejected. toAuthError separately converts Firebase DatabaseError codes into DeferredFailure
 * values.
 */
package com.syledor.tapatalkpro.chat.plugin;

import android.content.Context;

import com.ralberia.chatsdk.dao.BUser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.syledor.tools.DebugLog;

import androidx.core.app.AppHelpers;
import chat.sdk.core.error.DeferredFailure;
import chat.sdk.network.managers.NetworkAdapter;

import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDoneCallback;
import org.jdeferred.android.AndroidExecutionScope;

public abstract class BFirebaseNetworkAdapter extends NetworkAdapter implements FirebaseAdapterMarker {

    // Maps a Firebase database error code to a chat error code and message.
    public static DeferredFailure toAuthError(DatabaseError error) {
        // Each listed code gets its own chat code and message; for example, -7 yields 22 with
        // "Invalid credentials.". Any other code yields 0 with a generic message. The
        // DatabaseError is also passed into the DeferredFailure.
        int code = error.getCode();
        String msg;
        int maskedCode;

        switch (code) {
            case -24:
                msg = "Network Error.";
                maskedCode = 14;
                break;
            case -6:
                msg = "Expired Token.";
                maskedCode = 21;
                break;
            case -7:
                msg = "Invalid credentials.";
                maskedCode = 22;
                break;
            case -10:
                msg = "Account not found.";
                maskedCode = 104;
                break;
            case -2:
                msg = "Operation failed";
                maskedCode = 23;
                break;
            case -3:
                msg = "Permission denied";
                maskedCode = 24;
                break;
            default:
                msg = "An Error Occurred.";
                maskedCode = 0;
                break;
        }

        return new DeferredFailure(maskedCode, msg, error);
    }

    /**
     * Only the IDLE state lets authenticateWithMap start a sign-in.
     */
    protected AuthStatus authStatus = AuthStatus.IDLE;

    /**
     * Set once the deferred has been resolved, so a repeated onDone cannot resolve it again. It is
     * cleared at the start of each sign-in.
     */
    private boolean authInProgress = false;

    /**
     * Subclasses implement this to turn a signed-in Firebase user into a chat BUser. Its promise
     * decides whether authenticateWithMap resolves or rejects.
     */
    public abstract Promise<BUser, DeferredFailure, Void> loginWithUser(
            FirebaseUser firebaseUser);

    public BFirebaseNetworkAdapter(Context context) {
        super(context);

        // Every adapter built from this class uses the FirebaseChatManager singleton.
        setChatManager(FirebaseChatManager.getInstance());
    }

    /**
     * return true if both stored values pass the check
     */
    public boolean hasValidKeys() {
        // Returns true only when AppHelpers.isNotEmpty accepts both constant strings; no value
        // read at run time affects the answer.
        if (
                AppHelpers.isNotEmpty("V5lS29gQkMSV6FnUfKv99IEOqA7am1VpbdBn1wXk")
                &&
                        AppHelpers.isNotEmpty("m0UE7hQJh23KQHtO6XXPm1q8AvbHCY5TGK0fSMCl")
                )
            return true;
        else return false;
    }

    /**
     * authenticate user.
     *
     * @param data - map holding the sign-in token
     */
    @Override
    public Promise<Object, DeferredFailure, Void> authenticateWithMap(Map<String, Object> data) {
        final Deferred<Object, DeferredFailure, Void> deferred = new ScopedDeferredObject<>(AndroidExecutionScope.BACKGROUND);

        // Any status other than IDLE means another sign-in is running. This call then fails at
        // once with code 105 and leaves the running sign-in untouched.
        if (authStatus != AuthStatus.IDLE) {
            deferred.reject(new DeferredFailure(105, "Cant run two auth in parallel"));
        } else {
            // The status is set before the sign-in call, so a second call made while this one runs
            // is rejected.
            authStatus = AuthStatus.AUTH_WITH_MAP;
            authInProgress = false;

            // The listener stays registered only for this sign-in and is removed at the start of
            // onComplete.
            final FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth auth) {
                    new StringBuilder("onAuthStateChanged Firebase Auth User Sign in?").append(auth.getCurrentUser() != null).toString();
                }
            };

            FirebaseAuth.getInstance().addAuthStateListener(mAuthListener);

            // data.get("token") is cast to String, so the value under "token" must be a String.
            FirebaseAuth.getInstance().signInWithCustomToken((String) data.get("token"))
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            FirebaseAuth.getInstance().removeAuthStateListener(mAuthListener);

                            String logStr = "OnCompleteListener Firebase Auth User Sign in?" + task.isSuccessful();

                            // On success, the signed-in user is read back from FirebaseAuth and
                            // passed to the subclass's loginWithUser.
                            if (task.isSuccessful()) {
                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                                loginWithUser(firebaseUser).then(new AndroidDoneCallback<BUser>() {
                                    @Override
                                    public void onDone(BUser user) {
                                        // The status returns to IDLE before the deferred is
                                        // settled, so code that reacts to the promise can start a
                                        // new sign-in.
                                        resetStatus();
                                        // Together these checks resolve the deferred at most once.
                                        // authInProgress is set before resolving, so a repeated
                                        // onDone skips this branch.
                                        if (deferred.isPending() && !deferred.isResolved()
                                                && !authInProgress) {
                                            authInProgress = true;
                                            // Exceptions thrown by resolve are printed rather than
                                            // passed back into the promise chain.
                                            try {
                                                deferred.resolve(user);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        resetStatus();
                                    }

                                    // Returning BACKGROUND keeps onDone off the Android main
                                    // thread.
                                    @Override
                                    public AndroidExecutionScope getExecutionScope() {
                                        return AndroidExecutionScope.BACKGROUND;
                                    }
                                }, new FailCallback<DeferredFailure>() {
                                    @Override
                                    public void onFail(DeferredFailure result) {
                                        resetStatus();
                                        // Rejects only if the deferred is not already rejected,
                                        // passing the failure from loginWithUser through
                                        // unchanged.
                                        if (!deferred.isRejected()) {
                                            try {
                                                deferred.reject(result);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A failed Firebase sign-in is logged with its exception. The
                                // caller receives code 106 instead of the Firebase error.
                                DebugLog.log("Chat-Tracking",
                                        new StringBuilder("Firebase auth onComplete finished with error:").append(task.getException()).toString());
                                resetStatus();
                                if (!deferred.isRejected()) {
                                    try {
                                        deferred.reject(new DeferredFailure(106, "auth failed"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }

        // Returned at once. The promise settles later from the Firebase and loginWithUser
        // callbacks, or is already rejected when another sign-in was running.
        return deferred.promise();
    }

    /**
     * Called on each exit path of authenticateWithMap. Being protected, it can also be called by
     * subclasses.
     */
    protected void resetStatus() {
        this.authStatus = AuthStatus.IDLE;
    }

    /**
     * Steps of the auth flow. toString gives readable labels; for example, AUTH_WITH_MAP prints
     * "Auth with map".
     */
    protected enum AuthStatus{
        IDLE {
            @Override
            public String toString() {
                return "Idle";
            }
        },
        AUTH_WITH_MAP {
            @Override
            public String toString() {
                return "Auth with map";
            }
        },
        HANDLING_F_USER {
            @Override
            public String toString() {
                return "Handling F user";
            }
        },
        UPDATING_USER {
            @Override
            public String toString() {
                return "Updating user";
            }
        },
        PUSHING_USER {
            @Override
            public String toString() {
                return "Pushing user";
            }
        },
        CHECKING_IF_AUTH {
            @Override
            public String toString() {
                return "Checking if Authenticated";
            }
        },
    }
}
