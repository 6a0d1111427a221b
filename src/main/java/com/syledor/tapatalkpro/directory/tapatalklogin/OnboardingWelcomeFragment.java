/*
 * Shows a full-screen onboarding end page with two sign-in layouts and a not-now link.
 * onCreateView inflates the layout, caches its views and sets default texts; onActivityCreated,
 * which Android runs afterwards, picks the title and subtitle from the fragment arguments, builds
 * the Google client and the Tapatalk ID sign-in helper, and wires the clicks. Google picker
 * results come back through onActivityResult under request code 4097, and every other result code
 * is passed to the helper. The Google client is disconnected and dropped in onDestroyView.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import java.util.HashMap;

public class OnboardingWelcomeFragment extends BaseFragment {
    /**
     * Taken from the host on the first onActivityCreated; the host must be a BaseActivity or the
     * cast fails.
     */
    BaseActivity activity;
    private TextView loginTextView, titleTextView, subtitleTextView;
    View welcomeBgView;
    private View facebookLayout, googleLayout;
    /**
     * Stays null if building it throws in onActivityCreated, and is reset to null in
     * onDestroyView.
     */
    private GoogleApiClient googleApiClient;
    private String type;
    /**
     * Origin of the prompt, read from the key_data_from argument; it selects the subtitle.
     */
    String dataFrom;
    /**
     * Created anew on each onActivityCreated; it runs the Facebook and Google sign-in into
     * Tapatalk ID and takes non-Google activity results.
     */
    TapatalkIdSignUtil signHelper;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == activity) {
            activity = ((BaseActivity) getActivity());
        }
        TapatalkTracker.getInstance().trackEvent("ob_result_viewed");
        // getArguments() must be non-null. Bundle.getString with a default never returns null, so
        // the string switch below cannot throw. Example: type "30_days" gives the setup-profile
        // title; the default "end_ob" or any other value gives almost_there.
        type = getArguments().getString("type", "end_ob");
        dataFrom = getArguments().getString("key_data_from", "data_from_ob");
        titleTextView.setText(type.equals("30_days") ? R.string.setup_your_profile : R.string.almost_there);
        // Failures while building or connecting the client are only printed, leaving
        // googleApiClient null.
        try {

            // Build GoogleApiClient with access to basic profile
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            String server_client_id = activity.getString(R.string.default_web_client_id);
            // Asks for the email and an ID token issued for the default web client id, both
            // carried in the account later handed to signInWithGoogle.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(server_client_id)
                    .build();
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = builder.build();
            googleApiClient.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
        signHelper = new TapatalkIdSignUtil(activity);
        signHelper.setResultListener(new OnboardingWelcomeSignInListener(this));
        // The window goes full-screen and the toolbar is set up and then hidden, so no action bar
        // shows above the background.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setupToolbar(activity.findViewById(com.facebook.ads.R.id.toolbar));
        ActionBar ab = activity.getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }
        // Below Lollipop a plain colour is used instead of the welcome_bg1 drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            welcomeBgView.setBackgroundResource(R.color.text_blue_14B6DA);
        } else {
            welcomeBgView.setBackgroundResource(R.drawable.welcome_bg1);
        }
        loginTextView.setText(R.string.compose_not_now);
        loginTextView.setTextColor(getResources().getColor(R.color.white_f8f8f8));
        loginTextView.setOnClickListener(new BackClickListener(this));
        // Default subtitle, kept for data_from_ob and any unlisted source; for example
        // data_from_upload_photo switches it to the image-upload message.
        int res = R.string.ob_end_login_subtitle;
        switch (dataFrom) {
            case "data_from_chat":
                res = R.string.chat_save_profile_dialog_message;
                break;
            case "data_from_post_to_tapatalk":
                res = R.string.to_post;
                break;
            case "data_from_upload_attch":
                res = R.string.topic_upload_attachment_save_profile_dialog_message;
                break;
            case "data_from_upload_photo":
                res = R.string.topic_upload_image_save_profile_dialog_message;
                break;
        }
        subtitleTextView.setText(res);
        facebookLayout.setOnClickListener(new UpdateClickListener(this));
        googleLayout.setOnClickListener(new ShowPasswordClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before onActivityCreated, so every view used there is set here first. The skip and
        // start controls are removed, the policy text is made invisible while still taking space,
        // and the OAuth row with both layouts is shown.
        View view = inflater.inflate(R.layout.guidance_welcome, container, false);
        welcomeBgView = view.findViewById(R.id.ob_welcome_bg);
        loginTextView = (TextView) view.findViewById(R.id.ob_welcome_login_tv);
        facebookLayout = view.findViewById(R.id.ob_oauth_facebook_layout);
        googleLayout = view.findViewById(R.id.ob_oauth_google_layout);
        subtitleTextView = (TextView) view.findViewById(R.id.ob_welcome_subtitle_tv);
        titleTextView = (TextView) view.findViewById(R.id.ob_welcome_title_tv);
        View startView = view.findViewById(R.id.ob_welcome_skip);
        View policyView = view.findViewById(R.id.ob_welcome_policy_text);
        View layoutStartView = view.findViewById(R.id.ob_welcome_start_lay);
        View oauthLayoutView = view.findViewById(R.id.ob_login_oauth_layout);
        startView.setVisibility(View.GONE);
        policyView.setVisibility(View.INVISIBLE);
        layoutStartView.setVisibility(View.GONE);
        oauthLayoutView.setVisibility(View.VISIBLE);
        facebookLayout.setVisibility(View.VISIBLE);
        googleLayout.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.almost_there);
        subtitleTextView.setText(R.string.ob_end_login_subtitle);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disconnected before super runs; nulled so a repeated destroy does nothing.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 is the request code of the Google sign-in picker
        if (requestCode == 4097) {
            // A missing result intent shows a network-error toast and stops.
            if (data == null) {
                StringUtils.showToast(activity, getString(R.string.network_error_param, "No data returned"));
                return;
            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result is dropped without any message.
            if (result == null) {
                return;
            } else if (result.isSuccess()) {
                // Signed in with Google, now sign in to Tapatalk with that account.
                GoogleSignInAccount acct = result.getSignInAccount();
                // A success without an account only writes a debug trace; otherwise the helper
                // shows progress and signs in to Tapatalk ID with the Google account.
                if (acct == null) {
                    DebugLog.log("track_account", "No google account selected");
                } else {
                    signHelper.showProgress();
                    signHelper.signInWithGoogle(acct);
                }
            } else {
                // The status code is turned into its name; empty names and names starting with
                // unknown, as for codes the library does not name, show no toast.
                String error = CommonStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                if (!StringUtils.isEmpty(error) && !error.startsWith("unknown")) {
                    StringUtils.showToast(activity, getString(R.string.network_error_param, error));
                }
            }
        } else {
            // Every other request code goes to the sign-in helper.
            signHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void loginWithFacebook() {
        // Tracks ob_result_fb, then starts Facebook login in the helper without a fragment.
        TapatalkTracker.getInstance().trackEvent("ob_result_fb");
        signHelper.startFacebookLogin((Fragment) null);
    }

    final void loginWithGoogle() {
        // Returns early, tracking nothing, when ensureGooglePlayServices reports false.
        if (!ChatManager.getInstance().ensureGooglePlayServices(activity, true)) {
            return;
        }
        TapatalkTracker.getInstance().trackEvent("ob_result_google");
        Intent i = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // A connected client has its default account cleared so the picker asks again instead of
        // reusing the last choice.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        // The picker is launched from the activity with code 4097, the code onActivityResult
        // checks.
        activity.startActivityForResult(i, 4097);
        // The Google log-in event is sent only if a Tapatalk ID login already exists at this
        // point.
        if (UserSession.getInstance().isTapatalkIdLogin()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Google");
            TapatalkTracker.getInstance().sendMap("Bound TTID View : Log In", map);
        }
    }

    final void doNothing() {

    }

    final void skipLogin() {
        // Tracks the skip and opens the account entry screen through TapatalkIdSignHelper.
        TapatalkTracker.getInstance().trackEvent("ob_result_skip");
        TapatalkIdSignHelper.startAccountEntry(activity);
    }

    void onSignInFinished() {
        // Closes the keyboard through the background view, then finishes the profile login with
        // false.
        TkUtils.hideSoftKeyboard(activity, welcomeBgView);
        TapatalkIdSignHelper.finishProfileLogin(activity, false);
    }
}
