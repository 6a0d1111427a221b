/*
 * Activity that sets a password, changes a password or changes the account email, chosen by the
 * view_type extra (1, 2 or 3) that launch puts in the intent. onCreate shows the matching input
 * rows and, for Facebook or Google sign-ins, captures the provider name and its token.
 * submitPassword and submitEmail check the input and hand an AccountUpdater observable to
 * submitRequest. submitRequest runs the request off the main thread behind a progress dialog,
 * shows the outcome as a toast and finishes on success, returning RESULT_OK for the password
 * modes.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syledor.tapatalkpro.api.AccountUpdater;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;
import app.util.view.text.EditTextUtil;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateTTIDPwdEmailActivity extends BaseActivity {

    /**
     * Holds this same instance, set in onCreate; the static submit methods and the observer use it
     * as the Context for toasts and requests.
     */
    UpdateTTIDPwdEmailActivity activity;

    private View oldPasswordLayout;
    private View newPasswordLayout;
    private View confirmPasswordLayout;
    private View emailLayout;

    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    EditText emailInput;

    private View saveView;

    private ProgressDialog progressDialog;

    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;

    /**
     * 1 sets a new password without the old one, 2 changes the password and 3 changes the email;
     * the value is read from the "view_type" extra.
     */
    int viewType;
    /**
     * token and provider stay empty unless onCreate finds a Facebook or Google sign-in; together
     * with currentEmail they feed setPasswordWithOauth in mode 1.
     */
    String token = "";
    String provider = "";
    String currentEmail = "";

    // isNewPassword: no old password is asked for (password set for a social login)
    static void submitPassword(UpdateTTIDPwdEmailActivity host, boolean isNewPassword) {
        // Reads all three fields even when the old-password row is hidden; the old value is only
        // required and sent when isNewPassword is false.
        String oldPassword = EditTextUtil.getText(host.oldPasswordInput);
        String newPassword = EditTextUtil.getText(host.newPasswordInput);
        String confirmPassword = EditTextUtil.getText(host.confirmPasswordInput);
        // Checks run in order: missing fields, then mismatch, then length. The length test passes
        // from six characters, so "abcde" (5) gets the six-character toast while "abcdef" (6) is
        // submitted.
        if (StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(confirmPassword)
                || (!isNewPassword && StringUtils.isEmpty(oldPassword))) {
            StringUtils.showToast(host.activity, R.string.tapatalkid_confirmpassword_empty);
        } else if (!confirmPassword.equals(newPassword)) {
            StringUtils.showToast(host.activity, R.string.confirm_password_error);
        } else if (newPassword.length() > 5 && confirmPassword.length() > 5) {
            if (newPassword.equals(confirmPassword)) {
                AccountUpdater updater = new AccountUpdater(host.activity);
                // Mode 1 authenticates with the social provider, its token and the current email
                // in place of the old password.
                host.submitRequest(isNewPassword
                        ? updater.setPasswordWithOauth(newPassword, host.provider, host.token, host.currentEmail)
                        : updater.changePassword(oldPassword, newPassword));
            } else {
                StringUtils.showToast(host.activity, R.string.tapatalkid_passwordandconfirm);
            }
        } else {
            StringUtils.showToast(host.activity, R.string.tapatalkid_password_length_six);
        }
    }

    static void submitEmail(UpdateTTIDPwdEmailActivity host) {
        String email = EditTextUtil.getText(host.emailInput);
        if (StringUtils.isEmpty(email)) {
            StringUtils.showToastText(host.activity, host.activity.getString(R.string.tapatalkid_username_empty));
        } else if (UserSession.getInstance().getEmail().equals(email)) {
            StringUtils.showToastText(host.activity, host.activity.getString(R.string.email_same_error));
        } else if (StringUtils.isValidEmail(email)) {
            host.submitRequest(new AccountUpdater(host.activity).updateEmail(email));
        } else {
            StringUtils.showToastText(host.activity, host.activity.getString(R.string.tapatalkid_username_format));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, which is where a theme must be set for
        // the inflated views to use it.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_change_pw_email);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, mode 2 (change password) is the default; with no intent at all
            // viewType stays 0 and no row visibility is changed below.
            viewType = intent.getIntExtra("view_type", 2);
        }

        Toolbar toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        setupToolbar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // Mode 3 gets the email title; every other value, including unknown ones, gets the
            // password title.
            actionBar.setTitle(viewType == 3 ? R.string.email : R.string.password);
        }

        oldPasswordLayout = findViewById(R.id.layout_old_password);
        newPasswordLayout = findViewById(R.id.layout_new_password);
        confirmPasswordLayout = findViewById(R.id.layout_confirm_password);
        emailLayout = findViewById(R.id.layout_email);

        oldPasswordInput = findViewById(R.id.et_old_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        emailInput = findViewById(R.id.et_email);

        saveView = findViewById(R.id.tv_save);

        // Only the rows for the chosen mode are shown; mode 3 also pre-fills the email field with
        // the session email.
        switch (viewType) {
            case 1:
                oldPasswordLayout.setVisibility(View.GONE);
                newPasswordLayout.setVisibility(View.VISIBLE);
                confirmPasswordLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                break;
            case 2:
                oldPasswordLayout.setVisibility(View.VISIBLE);
                newPasswordLayout.setVisibility(View.VISIBLE);
                confirmPasswordLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                break;
            case 3:
                oldPasswordLayout.setVisibility(View.GONE);
                newPasswordLayout.setVisibility(View.GONE);
                confirmPasswordLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                UserSession userSession = UserSession.getInstance();
                emailInput.setText(userSession.getEmail());
                break;
        }

        saveView.setOnClickListener(new SaveClickListener(this));

        // Created once here and shown or dismissed by each submitRequest call.
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(activity.getString(R.string.tapatalkid_progressbar));

        // The sign-in type decides the provider. For Facebook, a callback manager and a token
        // tracker are also created; onActivityResult feeds the manager and onDestroy stops the
        // tracker.
        TapatalkIdSignHelper.TIDSignActionType signType = UserSession.getInstance().getSignActionType();
        currentEmail = UserSession.getInstance().getEmail();
        if (signType == TapatalkIdSignHelper.TIDSignActionType.FACEBOOK_CONNECT) {
            provider = "facebook";
            callbackManager = CallbackManager.Factory.create();
            accessTokenTracker = new FacebookTokenTracker(this);
            accessToken = AccessToken.getCurrentAccessToken();
            token = accessToken.getToken();
        } else if (signType == TapatalkIdSignHelper.TIDSignActionType.GOOGLE_CONNECT) {
            provider = "google";
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            token = account.getIdToken();
        }
    }

    public static void launch(Activity activity, int viewType) {
        Intent intent = new Intent(activity, UpdateTTIDPwdEmailActivity.class);
        intent.putExtra("view_type", viewType);
        // Password modes start for a result with request code 10001, which pairs with the
        // RESULT_OK set in submitRequest on success; the email mode starts without expecting a
        // result.
        if (viewType == 1 || viewType == 2) {
            activity.startActivityForResult(intent, 10001);
        } else {
            activity.startActivity(intent);
        }
        StringUtils.applyOpenTransition(activity);
    }

    private void submitRequest(Observable<AccountUpdater.AccountResult> o) {
        progressDialog.show();
        // Work runs on the IO scheduler, and results return on the main thread so the dialog and
        // toasts can be touched. The subscription is composed with the activity's bindToLifecycle
        // transformer.
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Observer<AccountUpdater.AccountResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed in both onError and onNext, since onCompleted
                        // does nothing.
                        progressDialog.dismiss();
                        StringUtils.showToastText(activity, activity.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(AccountUpdater.AccountResult result) {
                        progressDialog.dismiss();
                        // Error code 1140 replaces the server message with the local old-password
                        // error text; any other result shows result.message as it is.
                        if (result.errorCode == 1140) {
                            StringUtils.showToastText(activity, activity.getString(R.string.old_password_error));
                        } else {
                            StringUtils.showToastText(activity, result.message);
                        }
                        // On failure the screen stays open so the user can correct the input; on
                        // success the password modes report RESULT_OK to the caller before
                        // finishing.
                        if (result.success) {
                            if (viewType == 1 || viewType == 2) {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager exists only for a Facebook sign-in, so other sign-ins skip the
        // forwarding.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker exists only for a Facebook sign-in; stopping it here ends its tracking along
        // with the activity.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }
}
