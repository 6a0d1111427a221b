/*
 * Hosts the sign-up, login and onboarding-end screens as a stack of fragments inside one frame.
 * startJoin maps a caller's "data_from" tag to a "function" extra and launches this activity with
 * request code 37. onCreate reads that extra, and getFragment pushes the matching first fragment.
 * Pushing, popping, back-key and home-arrow handling all work on fragmentStack, and showFragment
 * keeps currentFragment in line with the stack top so activity results can be passed on to it.
 * showProgress and hideProgress share one dialog, which is created on first use.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingManager;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tools.json.BundleConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import java.util.Stack;

public class ObJoinActivity extends BaseActivity {
    /**
     * Set only by showFragment; onActivityResult forwards results to it.
     */
    private BaseFragment currentFragment;
    /**
     * The top of the stack is the fragment on screen; when the stack empties, the activity
     * finishes.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<>();
    public boolean isBound = false;
    public boolean isInnerLogin = false;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate from the "function" extra; getFragment chooses the first fragment from it.
     */
    private String function = "";

    /**
     * "sign_up" maps to OnboardingLoginFragment, "login" to ObLoginFragment and "end_onboarding"
     * to OnboardingWelcomeFragment. Any other value returns without pushing anything. The chosen
     * fragment receives all of the intent's extras as its arguments.
     */
    public void getFragment() {
        BaseFragment fragment;
        switch (function) {
            case "sign_up":
                fragment = new OnboardingLoginFragment();
                break;
            case "login":
                fragment = new ObLoginFragment();
                break;
            case "end_onboarding":
                fragment = new OnboardingWelcomeFragment();
                break;
            default:
                return;
        }
        fragment.setArguments(getIntent().getExtras());
        pushFragment(fragment);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        setTheme(R.style.TkOnboardingGreyStyle);
        if (getIntent().getBooleanExtra("is_onboarding_theme", false)) {
            StringUtils.applyOnboardingTheme(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onboardingentry);
        setupToolbar(findViewById(R.id.toolbar));
        Intent intent = getIntent();
        BundleConfigReader reader = new BundleConfigReader(intent);
        function = reader.getString("function", "");
        boolean needOnboarding = function.equalsIgnoreCase("end_onboarding");
        String forget_pwd_email = reader.getString("forget_pwd_email", "");
        boolean isSaveProfile = reader.getBoolean("tag_bool_is_save_profile", BundleConfigReader.defaultBoolean);

        // Registration happens before getFragment, so the manager already holds this activity when
        // the first fragment is created.
        OnboardingManager.getInstance().register(this);
        getFragment();
        if (UserSession.getInstance().isIdBound()) {
            TapatalkTracker.getInstance().sendEvent("Viewed Bound TTID View");
        }
    }

    /**
     * data_from must not be null, because a switch on a null String throws NullPointerException.
     * The preference flag "is_inner_login_tapatalk" is written as true on every launch. For
     * example, "data_from_chat" becomes "end_onboarding", so getFragment later shows
     * OnboardingWelcomeFragment, while an unknown tag becomes "sign_up".
     */
    public static void startJoin(Activity activity, String data_from, String forumName) {
        if (activity == null)
            return;
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(activity).edit();
        editor.putBoolean("is_inner_login_tapatalk", true);
        editor.apply();
        Intent intent = new Intent();
        intent.setClass(activity, ObJoinActivity.class);
        String function;
        switch (data_from) {
            case "data_from_entry_profile_login":
                function = "login";
                break;
            case "data_from_chat":
            case "data_from_upload_attch":
            case "data_from_upload_photo":
            case "data_from_30_days":
            case "data_from_post_to_tapatalk":
            case "data_from_public_profile":
            case "data_from_purchase_activity":
                function = "end_onboarding";
                break;
            case "data_from_entry_profile":
            case "data_from_join_forum":
            default:
                function = "sign_up";
                break;
        }
        intent.putExtra("function", function);
        intent.putExtra("tag_bool_is_save_profile", true);
        intent.putExtra("key_data_from", data_from);
        // The forum name extra is added only when it is non-empty.
        if (!StringUtils.isEmpty(forumName))
            intent.putExtra("key_forum_name", forumName);
        activity.startActivityForResult(intent, 37);
    }

    /**
     * Pops the top fragment, then shows the new top. If only one fragment was on the stack,
     * popping empties it and the activity finishes instead.
     */
    public void popFragment() {
        if (!fragmentStack.isEmpty()) {
            fragmentStack.pop();
        }
        if (fragmentStack.isEmpty()) {
            finish();
        } else {
            showFragment(fragmentStack.peek());
        }
    }

    public void showFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Uses add when the frame is empty and replace otherwise; the fragment's hashCode is used
        // as its tag.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentframe) == null) {
            fragmentTransaction.add(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
        } else {
            fragmentTransaction.replace(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
        }
        currentFragment = fragment;
        fragmentTransaction.commit();
        // Rebuilds the options menu so it matches the fragment now shown.
        invalidateOptionsMenu();
    }

    public void pushFragment(BaseFragment fragment) {
        fragmentStack.add(fragment);
        showFragment(fragment);
    }

    /**
     * Returns at once if the dialog is already showing. Creates the dialog lazily on first use,
     * and shows it only while the activity is not finishing. Any exception on the way is
     * swallowed.
     */
    public void showProgress() {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage(getString(R.string.tapatalkid_progressbar));
            }
            if (!isFinishing()) {
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the fragment on screen, so fragments that start activities for
        // results get their replies through this activity.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With more than one fragment this pops and shows the new top; with one or none it
            // finishes without popping.
            if (fragmentStack.size() > 1) {
                fragmentStack.pop();
                showFragment(fragmentStack.peek());
            } else {
                finish();
            }
        }
        // Returns true for every key, so every key-up event is consumed here, not only Back.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (android.R.id.home == menuItem.getItemId()) {
            // The home arrow goes through popFragment, which finishes the activity once the stack
            // is empty.
            popFragment();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
