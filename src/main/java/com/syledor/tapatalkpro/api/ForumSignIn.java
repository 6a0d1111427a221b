/*
 * Signs in to a forum through CloudFlareLoginTask. When the user session is logged in and the
 * forum stores no password, it takes a passwordless path with the stored user name. Otherwise it
 * sends the user name, the password and the register email. On both paths, success or failure
 * updates ForumStatusManager only in ASNC mode, and success optionally adds the forum to the
 * recent list before the listener is notified. The public constructor uses ASNC; the package
 * constructor allows other call methods. needsSignIn checks the same conditions signIn branches
 * on.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.TapatalkEngine.CallMethod;

/**
 * Signs in to a forum with the stored user name, with or without a stored password.
 */
public class ForumSignIn {

    public interface SignInListener {
        void onSuccess(ForumStatus forumStatus);
        void onFailure(int errorType, String errorMessage, String errorDetail);
    }

    private ForumStatus forumStatus;
    private SignInListener listener;
    private CloudFlareLoginTask loginHelper;
    /**
     * Controls whether results are pushed to ForumStatusManager; only ASNC triggers that update.
     */
    private CallMethod callMethod;
    private Context context;
    private boolean saveToRecent;

    public ForumSignIn(Context context, ForumStatus forumStatus) {
        // Public callers always get asynchronous calls.
        this(context, forumStatus, CallMethod.ASNC);
    }

    ForumSignIn(Context context, ForumStatus forumStatus, CallMethod callMethod) {
        this.context = context;
        this.forumStatus = forumStatus;
        // The login helper uses the same call method, so its callbacks and the manager updates
        // follow one mode.
        this.loginHelper = new CloudFlareLoginTask(context, forumStatus, callMethod);
        this.callMethod = callMethod;
    }

    public void signIn(SignInListener listener) {
        // Stored before either login starts; the anonymous listeners call the parameter, while the
        // field holds the latest listener.
        this.listener = listener;
        // Same test as the first branch of needsSignIn: a logged-in session with no stored forum
        // password uses the passwordless path.
        if (UserSession.getInstance().isLoggedIn() && !forumStatus.tapatalkForum.hasPassword()) {
            loginHelper.signInWithoutPassword(forumStatus.tapatalkForum.getUserName(), new CloudFlareLoginTask.LoginListener() {
                @Override
                public void onLoginFailed(int errorType, String errorMessage, String errorDetail) {
                    if (callMethod == CallMethod.ASNC) {
                        // The status is also pushed to the manager on failure, so it reflects what
                        // the failed attempt left behind.
                        ForumStatusManager.getInstance().update(forumStatus);
                    }
                    listener.onFailure(errorType, errorMessage, errorDetail);
                }

                @Override
                public void onLoginSuccess(ForumStatus forumStatus) {
                    // Only the passwordless path records the signed-in forum user on the status
                    // before it is shared.
                    forumStatus.setSignInForumUser(context);
                    if (callMethod == CallMethod.ASNC) {
                        ForumStatusManager.getInstance().update(forumStatus);
                    }
                    if (saveToRecent) {
                        // saveToRecent is read when the login completes, so setting it after
                        // signIn but before completion still takes effect.
                        ForumUtils.addToRecent(forumStatus.getId());
                    }
                    listener.onSuccess(forumStatus);
                }
            });
        } else {
            // The register email is only set on the password path; the passwordless call does not
            // receive it.
            loginHelper.setRegisterEmail(forumStatus.getRegisterEmail());
            loginHelper.signIn(forumStatus.tapatalkForum.getUserName(), forumStatus.tapatalkForum.getPassword(), new CloudFlareLoginTask.LoginListener() {
                @Override
                public void onLoginFailed(int errorType, String errorMessage, String errorDetail) {
                    if (callMethod == CallMethod.ASNC) {
                        ForumStatusManager.getInstance().update(forumStatus);
                    }
                    listener.onFailure(errorType, errorMessage, errorDetail);
                }

                @Override
                public void onLoginSuccess(ForumStatus forumStatus) {
                    if (callMethod == CallMethod.ASNC) {
                        ForumStatusManager.getInstance().update(forumStatus);
                    }
                    if(saveToRecent) {
                        ForumUtils.addToRecent(forumStatus.getId());
                    }
                    listener.onSuccess(forumStatus);
                }
            });
        }
    }

    /**
     * Whether the forum is recorded after a successful sign-in.
     * Defaults to false.
     */
    public void setSaveToRecent(boolean saveToRecent) {
        this.saveToRecent = saveToRecent;
    }

    /**
     * Returns true when a user name is set and either the forum has a password
     * or the user session allows signing in without one.
     */
    public boolean needsSignIn() {
        // An empty user name always returns false, whatever the password or session state.
        if (!StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())) {
            if (UserSession.getInstance().isLoggedIn() && !forumStatus.tapatalkForum.hasPassword()) {
                return true;
            }
            else if(forumStatus.tapatalkForum.hasPassword()) {
                return true;
            }
        }
        return false;
    }
}
