/*
 * Runs social sign-in from Facebook or Google account data through to either logging in or
 * starting registration. Facebook login runs as a separate screen whose result comes back through
 * onActivityResult with request code 100, while Google passes an account straight to
 * signInWithGoogle. Both paths take a default user name from the email and call checkEmail.
 * Depending on EmailCheckClient's answer, it either signs in through TapatalkIdSignHelper and
 * reports to resultListener, or opens the avatar-upload screen with the account data. The activity
 * is held weakly and checked again in each callback, and progress UI goes to ObJoinActivity when
 * that is the host.
 */
package com.syledor.tapatalkpro.ics.tapatalkid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.b.account.EmailCheckClient;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.directory.tapatalklogin.facebook.FacebookLoginActivity;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.BundleConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;

public class TapatalkIdSignUtil {

    private ProgressDialog progressDialog;
    /**
     * Weak, so a pending callback doesn't keep a closed activity alive; every use has to handle
     * null.
     */
    private WeakReference<Activity> activityRef;
    private TapatalkIdSignHelper.SignInCallback resultListener;
    /**
     * When true, checkEmail signs in instead of registering a new email, and refuses an existing
     * email for a signed-in non-guest user.
     */
    private boolean loginMode = false;

    public TapatalkIdSignUtil(Activity context) {
        activityRef = new WeakReference<>(context);
    }

    /**
     * With no fragment, the activity launches the Facebook screen, and nothing happens if the
     * activity is gone; with a fragment, the fragment launches it and receives the result. Either
     * way ImageLoader is then initialised with the application.
     */
    public void startFacebookLogin(Fragment fragment) {
        Intent facebookIntent = new Intent();
        if (fragment == null) {
            Activity context = activityRef.get();
            if (null == context) return;
            facebookIntent.setClass(context, FacebookLoginActivity.class);
            context.startActivityForResult(facebookIntent, 100);
        } else {
            facebookIntent.setClass(fragment.getActivity(), FacebookLoginActivity.class);
            fragment.startActivityForResult(facebookIntent, 100);
        }
        ImageLoader.init(TapatalkApp.getInstance());
    }

    public void signInWithGoogle(GoogleSignInAccount account) {
        String email = account.getEmail();
        // The default name is the text before the first @ of the account email.
        String name = email.substring(0, email.indexOf("@"));
        // The photo URL is optional; null is passed on and becomes the avatar extra if
        // registration follows.
        String avatar = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
        checkEmail(account.getIdToken(), email, name, avatar, TapatalkIdSignHelper.TIDSignActionType.GOOGLE_CONNECT);
    }

    public void setResultListener(TapatalkIdSignHelper.SignInCallback callback) {
        this.resultListener = callback;
    }

    /**
     * Both social paths meet here; the callback checks the weak activity again and returns if it
     * has gone or is finishing.
     */
    private void checkEmail(String token, String email, String name, String avatar, TapatalkIdSignHelper.TIDSignActionType actionType) {
        DebugLog.log("track_account", "SignUtil - CheckEmail - Start");
        if (StringUtils.isEmpty(email)) {
            return;
        }
        Activity context = activityRef.get();
        if (context == null) return;
        EmailCheckClient checkClient = new EmailCheckClient(context);
        checkClient.checkEmailExists(email, name, new EmailCheckClient.EmailCheckCallback() {
            @Override
            public void onResult(Boolean isExist, boolean willUseAlternateName, String message, String alternateName) {
                DebugLog.log("track_account", "SignUtil - CheckEmail - Callback");
                Activity context = activityRef.get();
                if (context == null || context.isFinishing()) return;
                // A null isExist means the check itself failed, not that the email is unknown.
                if (null == isExist) {
                    StringUtils.showToast(context, context.getString(R.string.network_error_param, "CheckEmailExist"));
                    hideProgress();
                    return;
                }
                // Existing email or loginMode leads to sign-in, and a new email outside loginMode
                // leads to registration; for example, loginMode false with isExist true signs in,
                // and with isExist false registers.
                boolean hasResult = loginMode || isExist;
                // In loginMode, an existing email is refused for a signed-in non-guest user, who
                // sees a different-email error and no sign-in.
                boolean restrict = loginMode && isExist && !UserSession.getInstance().isGuest();
                if (restrict) {
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setMessage(R.string.joinforum_different_email_error);
                    b.setPositiveButton(R.string.ok, null);
                    b.show();
                    hideProgress();
                    return;
                }
                if (hasResult) {
                    if (!loginMode) {
                        DebugLog.log("track_account", "SignUtil - CheckEmail - Has result, try login");
                    }
                    signIn(token, email, actionType);
                } else {
                    DebugLog.log("track_account", "SignUtil - CheckEmail - No result, try register");
                    // The name suggested by the check replaces the email-derived one only when
                    // flagged and non-empty.
                    String nameToUse = name;
                    if (willUseAlternateName && !StringUtils.isEmpty(alternateName)) {
                        nameToUse = alternateName;
                    }
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // Reads the host activity's launch intent to decide whether the next
                        // screen runs as profile saving or with the onboarding theme.
                        BundleConfigReader reader = new BundleConfigReader(activity.getIntent());
                        hideProgress();
                        Intent intent = new Intent(activity, ObUploadAvatarActivity.class);
                        if (reader.getBoolean("tag_bool_is_save_profile", BundleConfigReader.defaultBoolean)) {
                            intent.putExtra("is_onboarding_theme", false);
                            intent.putExtra("intent_bool_is_save_profile", true);
                        } else {
                            intent.putExtra("is_onboarding_theme", true);
                        }
                        intent.putExtra("action_type", actionType);
                        intent.putExtra("token", token);
                        intent.putExtra("email", email);
                        intent.putExtra("username", nameToUse);
                        intent.putExtra("avatar_url", avatar);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Signs in with the social token through a helper built on the application rather than the
     * activity; the outcome goes only to resultListener and is dropped when none is set.
     */
    private void signIn(String token, String email, TapatalkIdSignHelper.TIDSignActionType type) {
        TapatalkIdSignHelper fetcher = new TapatalkIdSignHelper(TapatalkApp.getInstance());
        fetcher.socialSignIn(token, email, type, null, null, false, new TapatalkIdSignHelper.SignInCallback() {
            @Override
            public void onSignInResult(boolean success, ApiResponse response) {
                if (resultListener != null)
                    resultListener.onSignInResult(success, response);
            }
        });
    }

    public void clearResultListener() {
        resultListener = null;
    }

    /**
     * Defers to ObJoinActivity's own progress UI when that is the host. Otherwise one spinner
     * dialog is created on first use and reused, a call while it is showing does nothing, and any
     * exception is swallowed.
     */
    public void showProgress() {
        try {
            Activity context = activityRef.get();
            if (context == null || context.isFinishing()) return;
            if (context instanceof ObJoinActivity) {
                ((ObJoinActivity) context).showProgress();
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) return;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(context.getResources().getString(R.string.tapatalkid_progressbar));
            }
            if (!context.isFinishing()) {
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors showProgress: ObJoinActivity hides its own indicator, otherwise the dialog is
     * dismissed only when showing and dismissal errors are ignored.
     */
    public void hideProgress() {
        Activity context = activityRef.get();
        if (context != null && context instanceof ObJoinActivity) {
            ((ObJoinActivity) context).hideProgress();
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Results with any other request code are ignored, so a host can pass all of its results
     * through here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used for the Facebook login screen
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                DebugLog.log("track_account", "SignUtil - OnFacebookBack - OK");
                // Progress starts before the email is read; the missing-email branch below hides
                // it again at once.
                showProgress();
                String email = data.getStringExtra("email");
                // An account with no email can't go on, so the user is told an email is required
                // and the flow stops.
                if (StringUtils.isEmpty(email)) {
                    hideProgress();
                    Activity context = activityRef.get();
                    if (context != null) {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setTitle(R.string.email_required);
                        b.setMessage(R.string.email_required_tip);
                        b.setNegativeButton(R.string.ok, null);
                        b.show();
                    }
                } else {
                    // The name defaults to the text before the first @, as in signInWithGoogle.
                    String token = data.getStringExtra("token");
                    String name = email.substring(0, email.indexOf("@"));
                    data.getStringExtra("data");
                    data.getStringExtra("id");
                    String avatar = data.getStringExtra("avatar");
                    checkEmail(token, email, name, avatar, TapatalkIdSignHelper.TIDSignActionType.FACEBOOK_CONNECT);
                }
            } else {
                // Any non-OK result, including the user backing out with RESULT_CANCELED, clears
                // progress and shows a generic error toast through the application.
                DebugLog.logError("track_account", "SignUtil - OnFacebookBack - Err " + resultCode);
                StringUtils.logMessage("OnFacebookBack with error code : " + resultCode);
                hideProgress();
                Toast.makeText(TapatalkApp.getInstance(), TapatalkApp.getInstance().getResources().getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
