/*
 * Lets the user ask for a password reset by email. onCreate builds the screen and creates the
 * progress dialog. The reset button's listener leads to resetPassword, which checks the address
 * and sends the request. onResetPasswordResult handles the reply by showing a message, setting
 * result code 37 and closing the screen on success. On API 21 and later, the window background is
 * a bitmap loaded synchronously in onCreate and recycled in onDestroy.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

public class ObForgetPasswordActivity extends BaseActivity {

    private String defaultUsername = null;
    ProgressDialog progressDialog = null;
    EditText emailInput = null;
    /**
     * Stays null below API 21, or when the synchronous load gives no bitmap; onDestroy recycles it
     * only when it is non-null.
     */
    private Bitmap background = null;

    // Validates the entered address and requests a password reset for it
    static void resetPassword(ObForgetPasswordActivity activity) {
        String email = activity.emailInput.getText().toString();
        int errorRes;
        if (StringUtils.isEmpty(email)) {
            errorRes = R.string.tapatalkid_username_empty;
        } else {
            if (StringUtils.isEmail(email)) {
                ForumOpener.fetchRemote(activity,
                        new StringBuilder().append(BaseUrls.buildUrlWithDefaults(activity,
                        "https://apis.service.example/api/user/password/reset")).append("&email=")
                                .append(StringUtils.urlEncode(email)).toString(),
                        new ForgetPasswordResultCallback(activity));
                activity.progressDialog.show();
                // Returns early so that no error toast is shown once a request is under way.
                return;
            }
            errorRes = R.string.tapatalkid_username_format;
        }
        StringUtils.showToast(activity, activity.getString(errorRes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme calls come before super.onCreate so the chosen theme is in place before the layout
        // is inflated.
        beforeCreate();
        ThemeUtil.applyTheme(this);
        if (getIntent().getBooleanExtra("is_onboarding_theme", false)) {
            StringUtils.applyOnboardingTheme(this);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tapatalk_forget_password_layout);
        initToolbar();
        defaultUsername = getIntent().getStringExtra("def_username");
        getIntent().getBooleanExtra("tag_save_profile", false);
        emailInput = (EditText) findViewById(R.id.tid_reset_pwd_email_address);
        Button resetButton = (Button) findViewById(R.id.tid_reset_pwd_reset);
        // Pre-fills the field from the "def_username" extra when the caller supplied one.
        if (!StringUtils.isEmpty(defaultUsername))
            emailInput.setText(defaultUsername);
        TkUtils.showKeyboard(this, emailInput);

        resetButton.setOnClickListener(new ForgetPasswordClickListener(this));
        View rootView = findViewById(R.id.tid_reset_pwd_root_layout);
        // Both branches clear the root layout's own background so that the window background shows
        // through it.
        if (Build.VERSION.SDK_INT < 21) {
            rootView.setBackgroundResource(0);
            getWindow().setBackgroundDrawableResource(R.color.blue_12b5d9);
        } else {
            rootView.setBackgroundResource(0);
            String key =  "drawable://" + R.drawable.welcome_fuzzy_bg1;
            com.nostra13.universalimageloader.core.image.ImageResult imageResult = TapatalkApp.getInstance().imageLoader
                    .loadImageSync(new com.nostra13.universalimageloader.core.ImageLoadRequest(key));
            // background stays null unless the result is a BitmapResult holding a non-null value.
            if (imageResult instanceof com.nostra13.universalimageloader.core.image.BitmapResult) {
                if (imageResult.getValue() != null)
                    background = (Bitmap) imageResult.getValue();
            }

            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }

        // Created here and used later by resetPassword and onResetPasswordResult.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tapatalkid_progressbar));
    }

    static void onResetPasswordResult(ObForgetPasswordActivity activity, ApiResponse response) {
        // The dialog is cancelled first, so it is dismissed whatever the outcome.
        activity.progressDialog.cancel();
        if (response == null) {
            StringUtils.showToast(activity, activity.getString(R.string.directory_error_msg));
        } else {
            StringUtils.showToast(activity, response.getDescription());
            // Result code 37 is set for any non-null reply, success or not;
            // ObJoinActivity.startJoin uses the same number as its request code. Only an OK status
            // hides the keyboard and finishes the screen, so after a failure the user stays here
            // to retry.
            activity.setResult(37, activity.getIntent());
            if (response.isStatusOk()) {
                TkUtils.hideKeyboard(activity, activity.emailInput);
                activity.finish();
            }
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ThemeUtil.applyToolbarTheme(this, true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        StringUtils.setToolbarTitle(this, getString(R.string.tapatalk_forget_password_title));
    }

    @Override
    public void onDestroy() {
        if (null != background) {
            // Any exception from recycle is swallowed so that super.onDestroy always runs.
            try {
                background.recycle();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow closes this screen directly.
        if (android.R.id.home == menuItem.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
