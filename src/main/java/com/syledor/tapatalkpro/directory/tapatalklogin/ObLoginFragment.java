/*
 * Login screen inside ObJoinActivity that signs a user in either with a username or email plus
 * password, or with a Google account. onCreateView binds the layout's views to fields, and
 * onActivityCreated then uses those fields to wire listeners, build the Google client and set up
 * the window background, so it must run after them. Separate listener and callback classes are
 * built on this fragment and call back into its static helpers and package-private members. Google
 * sign-in results come back under request code 4097 and are turned into a TapatalkIdSignUtil
 * Google login. Every other activity result is forwarded unchanged to that same helper.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.directory.ForumSyncAction;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.data.LocalForumStore;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumCache;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumUtils;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.legal.PolicyLinks;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tools.AppEventUtil;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.BundleConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ObLoginFragment extends NoBackgroundFragment {
    /**
     * Assigned in onActivityCreated and filled again in onResume and onHiddenChanged if still
     * null, because every helper below reaches the host through it.
     */
    ObJoinActivity activity;
    /**
     * Stays null if building the client throws in onActivityCreated; it is connected there and
     * disconnected in onStop.
     */
    private GoogleApiClient googleApiClient;
    private boolean loginEnabled = true;
    TapatalkIdSignUtil tapatalkIdLoginHelper;
    AutoValidateEditText usernameEditText;
    AutoValidateEditText passwordEditText;
    private View contentView,googleLoginLayout,facebookLoginLayout;
    private ImageView passwordToggleButton;
    private TextView  forgetPasswordText, policyText;
    Button beginButton ;

    /**
     * Read from the fragment arguments, and passed negated as the last flag to
     * StringUtils.setupPasswordToggle.
     */
    boolean isSaveProfile = false;
    /**
     * Only loaded on Lollipop and later; onDestroy drops the reference.
     */
    private Bitmap backgroundBitmap = null;

    /**
     * Joins every locally stored forum into one string for ForumSyncAction, and hands the sync
     * result to a ForumSyncCallback built on the same fragment.
     */
    static void syncLocalForums(ObLoginFragment fragment) {
        ForumSyncAction action = new ForumSyncAction(fragment.activity);
        action.setForumData(StringUtils.joinCollection(new LocalForumStore().getForums(fragment.activity)));
        action.execute(new ForumSyncCallback(fragment));
    }

    static void clearInputFocus(ObLoginFragment fragment) {
        fragment.usernameEditText.clearFocus();
        fragment.passwordEditText.clearFocus();
    }

    static void loginWithEmail(ObLoginFragment fragment) {
        fragment.clearEditTextFocus();
        String username = fragment.usernameEditText.getText().toString().trim();
        String password = fragment.passwordEditText.getText().toString().trim();
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
            boolean isEmail = StringUtils.isEmail(username);
            String email = null;
            // An email address is passed in the email slot instead of the username
            if (isEmail) {
                email = username;
                username = null;
            }
            // Progress is shown before the request starts; PasswordSignInCallback receives the login
            // result.
            fragment.tapatalkIdLoginHelper.showProgress();
            new TapatalkIdSignHelper(fragment.activity).normalSignIn(username, email, password, new PasswordSignInCallback(fragment));
            AppEventUtil.onLoginStart(fragment.activity);
        } else {
            StringUtils.showToast(fragment.getActivity(), fragment.getResources().getString(R.string.tapatalkid_usernameorpasswordoremail_empty));
        }
        if (UserSession.getInstance().isSignedIn()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Email");
            TapatalkTracker.getInstance().sendMap("Bound TTID View : Log In", map);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (ObJoinActivity)getActivity();
        BundleConfigReader config = new BundleConfigReader(getArguments());
        isSaveProfile = config.getBoolean("tag_bool_is_save_profile", BundleConfigReader.defaultBoolean);
        // A failure while building or connecting the Google client is only printed, so the rest of
        // the setup still runs with googleApiClient left null.
        try {
            // Build a GoogleSignInOptions to request the user's email address and an ID token.

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            String webClientID = activity.getString(R.string.default_web_client_id);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientID)
                    .build();

            // Build GoogleAPIClient with the Google Sign-In API and the above options.
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = builder.build();
            googleApiClient.connect();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The result listener is attached here, before any click can start a password or Google
        // sign-in through this helper.
        tapatalkIdLoginHelper = new TapatalkIdSignUtil(activity);
        tapatalkIdLoginHelper.setResultListener(new SignInResultCallback(this));

        ThemeUtil.applyThemeStatusBar(activity, true);

        String title = getString(R.string.onboarding_login);
        StringUtils.setActivityTitle(activity, title);
        // Before Lollipop the window gets a solid colour. From Lollipop on, the drawable is loaded
        // synchronously on the calling thread through the app's image loader.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setBackgroundDrawableResource(R.color.blue_12b5d9);
        } else {
            String uri = "drawable://" + R.drawable.welcome_fuzzy_bg1;
            com.nostra13.universalimageloader.core.ImageLoadRequest imageLoadRequest = new com.nostra13.universalimageloader.core.ImageLoadRequest(uri);
            com.nostra13.universalimageloader.core.image.ImageResult bitmapImageResult = TapatalkApp.getInstance().imageLoader.loadImageSync(imageLoadRequest);
            // The value is cast to Bitmap only for a BitmapResult; any other result leaves the
            // window background unchanged.
            if (bitmapImageResult instanceof com.nostra13.universalimageloader.core.image.BitmapResult) {
                backgroundBitmap = (Bitmap) bitmapImageResult.getValue();
            }
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundBitmap));
            }
        }

        // Wrapping the text in u tags and passing it through Html.fromHtml makes the
        // forgot-password link appear underlined.
        StringBuilder sb = new StringBuilder("<u>")
                .append(getString(R.string.forget_password))
                .append("</u>");
        forgetPasswordText.setText(Html.fromHtml(sb.toString()));
        passwordEditText.setHint(R.string.password);
        forgetPasswordText.setOnClickListener(new ForgotPasswordClickListener(this));
        // The button starts disabled; both text fields share one LoginInputWatcher built on this
        // fragment.
        beginButton.setEnabled(false);
        beginButton.setOnClickListener(new ActionClickListener(this));
        googleLoginLayout.setOnClickListener(new GoogleSignInClickListener(this));
        facebookLoginLayout.setOnClickListener(new FacebookLoginClickListener(this));

        StringUtils.setupPasswordToggle(passwordToggleButton, passwordEditText, false, !isSaveProfile);
        LoginInputWatcher loginInputWatcher = new LoginInputWatcher(this);
        usernameEditText.addTextChangedListener(loginInputWatcher);
        passwordEditText.addTextChangedListener(loginInputWatcher);

        PolicyLinks.setPolicyText(activity, policyText, null);
    }

    /**
     * Request code 4097 is the one startGoogleSignIn uses. Any other code is left to
     * tapatalkIdLoginHelper, which handles the results of its own sign-in flows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 4097) {
            tapatalkIdLoginHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            // A missing result intent is reported as a network error with the fixed text "No data
            // returned", and handling stops there.
            if (data == null) {
                String message = getString(R.string.network_error_param, "No data returned");
                StringUtils.showToast(activity, message);
                return;
            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    // Signed into Google successfully.
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // A successful result without an account is only logged, so no progress is
                    // shown and no login request is made.
                    if (acct == null) {
                        DebugLog.log("track_account", "No google account selected");
                    } else {
                        tapatalkIdLoginHelper.showProgress();
                        tapatalkIdLoginHelper.signInWithGoogle(acct);
                    }
                } else {
                    // Signed in with Google failed!
                    String statusString = CommonStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                    //Do not disturb user if unknown error or empty
                    if (!StringUtils.isEmpty(statusString) && !statusString.startsWith("unknown")) {
                        String message = getString(R.string.network_error_param, statusString);
                        StringUtils.showToast(activity, message);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field that onActivityCreated uses is bound here, so those fields stay null if
        // the layout is not inflated first.
        contentView = inflater.inflate(R.layout.layout_onboardingloginfragment, container, false);

        View tapatalkLayout = contentView.findViewById(R.id.ob_login_oauth_layout);
        View layout = contentView.findViewById(R.id.ob_login_or_layout);
        googleLoginLayout = contentView.findViewById(R.id.ob_oauth_google_layout);
        facebookLoginLayout = contentView.findViewById(R.id.ob_oauth_facebook_layout);
        beginButton = contentView.findViewById(R.id.ob_login_begin_button);
        usernameEditText = contentView.findViewById(R.id.ob_login_username_et);
        passwordEditText = contentView.findViewById(R.id.ob_login_password_et);
        forgetPasswordText = contentView.findViewById(R.id.ob_login_forget_password_tv);

        passwordToggleButton = contentView.findViewById(R.id.ob_login_password_btn);
        policyText = contentView.findViewById(R.id.ob_login_policy_text);
        forgetPasswordText.setVisibility(View.VISIBLE);


        TextView orTV = contentView.findViewById(R.id.ob_login_or_tv);
        orTV.setText(R.string.onboarding_or);
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment pauses, using the password field's window.
        TkUtils.hideKeyboard(activity, passwordEditText);
    }

    final void clearEditTextFocus() {
        usernameEditText.clearFocus();
        passwordEditText.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity == null)
            activity = (ObJoinActivity)getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a client that exists and is connected, since building it may have
        // failed.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns at once if the Google Play Services check fails; the true argument is passed through
     * to ChatManager. Clearing the default account and reconnecting makes Google ask for an
     * account again instead of reusing the last one. The intent is started from the host activity
     * with code 4097, which onActivityResult matches.
     */
    final void startGoogleSignIn() {
        if (!ChatManager.getInstance().ensureGooglePlayServices(activity, true))
            return;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        activity.startActivityForResult(signInIntent, 4097);

        if (UserSession.getInstance().isSignedIn()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Google");
            String log = "Bound TTID View : Log In";
            TapatalkTracker.getInstance().sendMap(log, map);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The action bar is hidden every time the hidden state changes, whether the fragment is
        // being hidden or shown.
        super.onHiddenChanged(hidden);
        if (activity == null)
            activity = (ObJoinActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar home button pops this fragment off the host's stack instead of finishing the
        // activity.
        if (android.R.id.home == i) {
            activity.popFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Onboarding preset forums are saved locally only when at least one exists. The tracker is
     * then switched to type ALL, and the online subscription runs in every case, even with an
     * empty list.
     */
    final void goToOnboarding() {
        //Save onboarding preset forums to local
        ArrayList<TapatalkForum> onboardingPresets = OnboardingForumCache.getInstance().loadForums(activity);
        if (onboardingPresets.size() > 0) {
            OnboardingForumUtils.saveOnboardingForums(activity);
        }

        //Subscribe onboarding forums online
        int loginSelectedForums = onboardingPresets.size();
        TapatalkTracker tracker = TapatalkTracker.getInstance();
        tracker.setTrackerType(TapatalkTracker.TrackerType.ALL);
        OnboardingForumUtils.subscribeOnboardingForums(activity);

    }

    @Override
    public void onDestroy() {
        // Clears the content view's background and drops the bitmap reference; any exception from
        // this is ignored, so destruction always reaches super.onDestroy.
        if (backgroundBitmap != null) {
            try {
                contentView.setBackgroundDrawable(null);
                backgroundBitmap = null;
            } catch (Exception ignored) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the side margin from the dimension resource again as left and right padding
        // after a configuration change, with zero top and bottom padding.
        super.onConfigurationChanged(newConfig);
        int margin = (int)getResources().getDimension(R.dimen.ob_welcome_oauth_side_margin);
        contentView.setPadding(margin,0,margin,0);
    }
}
