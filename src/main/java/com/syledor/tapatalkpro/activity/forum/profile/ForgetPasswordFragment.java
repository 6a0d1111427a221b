/*
 * Screen for resetting a forum password. The reset button calls sendPasswordReset, which sends the
 * typed username through AccountApi.forgetPassword; ResetCheckSubscriber receives the reply and
 * calls showResetPasswordDialog. When the reply is verified, a dialog asks for the new password
 * twice, and PasswordResetConfirmListener passes both entries to changePassword, which checks them
 * and calls AccountApi.updatePassword. Views are bound in onCreateView and the activity, status,
 * API and progress dialog are set up in onActivityCreated, so the network methods rely on both
 * having run. One shared progressDialog is shown before each request and dismissed by the
 * subscribers.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.base.ForumToolbarActivity;
import app.common.util.text.StringHelper;

import com.syledor.tapatalkpro.account.remote.AccountApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuHelper;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasswordFragment extends NoBackgroundFragment {
    /**
     * Created in onActivityCreated and read directly by ResetCheckSubscriber.
     */
    ProgressDialog progressDialog = null;
    AccountApi presenter;
    private Button resetButton = null;
    EditText usernameEdit = null;
    ForumToolbarActivity activity = null;
    private ForumStatus forumStatus = null;
    /**
     * Set only through newInstance and copied into the username field in onActivityCreated.
     */
    private String prefillUsername = "";
    private TextView tipText = null;

    /**
     * Empty input shows a toast and sends nothing; otherwise the progress dialog is shown and the
     * keyboard hidden before the request starts.
     */
    void sendPasswordReset() {
        String inputUserName = StringHelper.getText(usernameEdit);
        if (StringUtils.isEmpty(inputUserName)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.register_sgin_empty), Toast.LENGTH_LONG).show();
        } else {
            progressDialog.show();
            TkUtils.hideKeyboard(activity);
            // The request runs on the io scheduler, its result arrives on the main thread, and it
            // is tied to the host activity's lifecycle through bindToLifecycle.
            presenter.forgetPassword(inputUserName)
                    .compose(ForgetPasswordFragment.this.activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResetCheckSubscriber(ForgetPasswordFragment.this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a ForumToolbarActivity; any other activity makes this cast throw.
        activity = (ForumToolbarActivity) getActivity();
        forumStatus = activity.getStatus();
        presenter = new AccountApi(activity, forumStatus);
        // resetButton, usernameEdit and tipText were bound in onCreateView, which runs before this
        // method.
        StringUtils.applyButtonTheme(resetButton, ThemeManager.getInstance().getButtonTheme(activity));
        resetButton.setOnClickListener(new ResetPasswordClickListener(this));
        usernameEdit.setText(prefillUsername);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.tapatalkid_progressbar));
        // The tip text is formatted with the forum's host URL.
        tipText.setText(activity.getString(R.string.forum_register_bottom_tip, forumStatus.tapatalkForum.getHostUrl()));
        // Action bar setup: hides the nav spinner on a BaseActivity host, shows a plain title with
        // an up arrow, and lets SlidingMenuHelper adjust the bar when the host is a
        // SlidingMenuActivity.
        androidx.appcompat.app.AppCompatActivity hostActivity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (hostActivity != null) {
            androidx.appcompat.app.ActionBar ab = hostActivity.getSupportActionBar();
            if (ab != null) {
                if (hostActivity instanceof BaseActivity) {
                    ((BaseActivity) hostActivity).hideNavSpinner();
                }
                ab.setDisplayShowCustomEnabled(false);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayShowCustomEnabled(false);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(getString(R.string.password_reset));
                if (hostActivity instanceof SlidingMenuActivity) {
                    SlidingMenuHelper.setupActionBar(hostActivity);
                }
            }
        }
    }

    /**
     * Called by ResetCheckSubscriber with the forgetPassword result on the main thread.
     */
    void showResetPasswordDialog(AccountApi.PasswordResult response) {
        // When not verified, the server's error message is shown and the activity closes, so the
        // user must start over.
        if (response.verified) {
            LinearLayout changeLinear = (LinearLayout) View.inflate(activity, R.layout.reset_layout, null);
            EditText inputPwd = (EditText) changeLinear.findViewById(R.id.reset_password);
            EditText confirmPwd = (EditText) changeLinear.findViewById(R.id.reset_confirm_password);
            // Both password fields get 10dp of vertical padding in code.
            inputPwd.setPadding(0, androidx.core.app.AppHelpers.dpToPx(activity, 10f), 0, androidx.core.app.AppHelpers.dpToPx(activity, 10f));
            confirmPwd.setPadding(0, androidx.core.app.AppHelpers.dpToPx(activity, 10f), 0, androidx.core.app.AppHelpers.dpToPx(activity, 10f));
            // OK hands both fields to PasswordResetConfirmListener; Cancel goes to
            // ResetPasswordCancelListener.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_password_title))
                    .setView(changeLinear)
                    .setPositiveButton(
                            activity.getResources().getString(R.string.agree),
                            new PasswordResetConfirmListener(ForgetPasswordFragment.this, inputPwd, confirmPwd))
                    .setNegativeButton(
                            activity.getResources().getString(R.string.cancel),
                            new ResetPasswordCancelListener(ForgetPasswordFragment.this))
                    .create().show();
        } else {
            StringUtils.showToast(response.errorMessage);
            activity.finish();
        }
    }

    /**
     * The reset dialog passes the text of its two password fields here, the first as inputUserName
     * and the second as pwd. Checks run in order: both non-empty, both at least 4 characters, then
     * equal; each failure shows its own toast and sends nothing. Example: "abc" twice fails the
     * length check, "abcd" and "abce" fail the match check.
     */
    final void changePassword(String inputUserName, String pwd) {
        if (!TextUtils.isEmpty(inputUserName) && !TextUtils.isEmpty(pwd)) {
            if (inputUserName.length() >= 4 && pwd.length() >= 4) {
                if (!inputUserName.equals(pwd)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.tapatalkid_passwordandconfirm), Toast.LENGTH_LONG).show();
                } else {
                    progressDialog.show();
                    // Only the first value is sent; the second is used just for the checks above.
                    presenter.updatePassword(inputUserName)
                            .compose(ForgetPasswordFragment.this.activity.bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        progressDialog.dismiss();
                                        // Falls back to toString when the error carries no
                                        // message.
                                        StringUtils.showToast(e.getMessage() != null ? e.getMessage() : e.toString());
                                    } catch (Exception e1) {
                                        //ignore
                                    }
                                }

                                @Override
                                public void onNext(Object o) {
                                    // The cast assumes updatePassword emits EngineResponse
                                    // objects.
                                    EngineResponse response = (EngineResponse) o;
                                    try {
                                        progressDialog.dismiss();
                                        // Success shows a fixed string and failure the server's
                                        // message; either way the activity then closes.
                                        StringUtils.showToast(response.isSuccess() ?
                                                activity.getResources().getString(R.string.tapatalkid_changepassword_success) :
                                                response.getErrorMessage());
                                        activity.finish();
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                }
                            });
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.tapatalkid_password_length), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.tapatalkid_usernameorpassword_empty), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * prefillUsername is set directly on the instance rather than through an arguments Bundle.
     */
    public static ForgetPasswordFragment newInstance(String prefillUsername) {
        ForgetPasswordFragment frag = new ForgetPasswordFragment();
        frag.prefillUsername = prefillUsername;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        // Only looks up the views; listeners and text are set in onActivityCreated once the
        // activity is available.
        View v = mInflater.inflate(R.layout.forum_forget_password_layout, mContainer, false);
        resetButton = (Button) v.findViewById(R.id.forum_forget_pwd_reset_btn);
        usernameEdit = (EditText) v.findViewById(R.id.forum_forget_pwd_username_et);
        tipText = (TextView) v.findViewById(R.id.forum_login_send_password_tip_tv);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the forum status under "forumstatus"; this class does not read it back.
        outState.putSerializable("forumstatus", forumStatus);
    }
}
