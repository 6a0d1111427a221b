/*
 * Runs the email sign-up screen of the onboarding flow, with a link that switches to the login
 * fragment. onCreateView binds the views, and onActivityCreated, which relies on them being bound,
 * reads the arguments, builds the Google client, sets the background and wires validators and
 * listeners. Field changes reach validateInput through ValidationCallback; a valid email is then
 * checked remotely, onEmailChecked stores the outcome, and updateSubmitButton enables the button
 * only when both fields succeed. Google sign-in results return through onActivityResult, and most
 * other results go to the TapatalkIdSignUtil helper.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.mention.MentionSuggestAdapter;
import com.syledor.tapatalkpro.b.account.EmailCheckClient;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumCache;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumUtils;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.legal.PolicyLinks;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.BundleConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Arrays;

public class OnboardingLoginFragment extends NoBackgroundFragment {

    /**
     * Request code for the Google sign-in intent; onActivityResult handles this code itself
     * instead of passing it to the helper.
     */
    private static final int RC_SIGN_IN = 4097;

    /**
     * Icon states for updateFieldIcon: NONE and LOADING both clear the end icon, and LOADING also
     * shows the spinner next to the email field.
     */
    private static final int ICON_TYPE_NONE = 0;
    private static final int ICON_TYPE_OK = 1;
    private static final int ICON_TYPE_ERROR = 2;
    private static final int ICON_TYPE_LOADING = 3;

    private View rootView;
    private View googleLoginLayout;
    private View facebookLoginLayout;
    private Button beginButton;
    AutoValidateEditText usernameEdit;
    AutoValidateEditText passwordEdit;
    private TextView errorTipView;
    private TextView changeTextView;
    private TextView policyTextView;
    ObJoinActivity activity;
    TapatalkIdSignUtil tapatalkIdHelper;
    /**
     * Read from the arguments; openUploadAvatar uses it to pick the save-profile and theme extras.
     */
    boolean saveProfile = false;
    /**
     * Field that owns the tip now shown in errorTipView; validateInput hides the tip once that
     * field becomes valid.
     */
    private View focusedView = null;
    /**
     * Suggested username set in validateInput and sent both to the email check and to the avatar
     * screen; it stays empty until a valid email has been seen.
     */
    String username = "";
    private String bindUsername = "";
    private String bindEmail = "";
    String avatarUrl = "";
    private View emailLoadingView;
    private ArrayList<String> emailDomains;
    private MentionSuggestAdapter domainAdapter;
    private Drawable rightIcon = null;
    private Drawable errorIcon = null;
    private String dataFrom;
    private String forumName;
    /**
     * Makes sure the join-forum dialog is shown at most once per fragment instance.
     */
    private boolean joinTipShown;
    private GoogleApiClient googleApiClient;
    private Bitmap backgroundBitmap = null;
    private ImageView passwordToggle;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an ObJoinActivity, or this cast throws ClassCastException.
        activity = (ObJoinActivity) getActivity();
        BundleConfigReader bundleReader = new BundleConfigReader(getArguments());
        saveProfile = bundleReader.getBoolean("tag_bool_is_save_profile", BundleConfigReader.defaultBoolean);
        dataFrom = bundleReader.getString("key_data_from", "");
        forumName = bundleReader.getString("key_forum_name", "");
        avatarUrl = bundleReader.getString("signup_bind_avatar", "");
        bindEmail = bundleReader.getString("signup_bind_email", "");
        bindUsername = bundleReader.getString("signup_bind_username", "");

        // If building or connecting the Google client throws, the error is only printed and
        // googleApiClient stays null.
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
          String clientId = activity.getString(R.string.default_web_client_id);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(clientId)
                    .build();
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = builder.build();
            // The connection is dropped again in onStop.
            googleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tapatalkIdHelper = new TapatalkIdSignUtil(getActivity());
        tapatalkIdHelper.setResultListener(new TapatalkIdSignCallback(this));
        // rootView is already set here because onCreateView runs before onActivityCreated; older
        // platforms get a plain color on the view two levels above it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((View) rootView.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.blue_12b5d9));
        } else {
            String imageUri = "drawable://" + R.drawable.welcome_fuzzy_bg1;

            // Loads the drawable synchronously through the app image loader; only a BitmapResult
            // yields a bitmap, and anything else leaves backgroundBitmap null.
            com.nostra13.universalimageloader.core.image.ImageResult i = TapatalkApp.getInstance().imageLoader
                    .loadImageSync(new com.nostra13.universalimageloader.core.ImageLoadRequest(imageUri));
            if (i instanceof com.nostra13.universalimageloader.core.image.BitmapResult) {
                 backgroundBitmap = (Bitmap) i.getValue();
            }
            // A missing or recycled bitmap is skipped, so the window keeps its current background.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundBitmap));
            }
        }

        usernameEdit.setHint(R.string.email);
        beginButton.setText(R.string.onboarding_signup);
        // The first field takes an email even though it is stored as usernameEdit; both fields
        // validate while the user types and report to one shared callback.
        usernameEdit.setValidatorType(TextValidator.Type.EMAIL);
        passwordEdit.setValidatorType(TextValidator.Type.PASSWORD);
        usernameEdit.setCheckInEditing(true);
        passwordEdit.setCheckInEditing(true);
        ValidationCallback callback = new ValidationCallback(this);
        usernameEdit.setCallback(callback);
        passwordEdit.setCallback(callback);

        String[] emails = getResources().getStringArray(R.array.email_domain_list);
        // The domain list is copied into an ArrayList, giving the suggestion adapter its own list
        // rather than the fixed-size view that Arrays.asList returns.
        emailDomains = new ArrayList<>(Arrays.asList(emails));
        domainAdapter = new MentionSuggestAdapter(activity, R.layout.email_autocomplete_dropdown_item, emailDomains);
        usernameEdit.setAdapter(domainAdapter);
        usernameEdit.setThreshold(1);
        usernameEdit.setOnFocusChangeListener(new ClearEmptyTextOnFocusListener(this));
        // This offset becomes the left bound of both end icons, shifting each icon right inside
        // its slot; the right bound adds the icon's minimum width, and the bottom is its minimum
        // height.
        int paddingLeft = androidx.core.app.AppHelpers.dpToPx(activity, 40f);
        rightIcon = StringUtils.getDrawable(activity, R.drawable.edittext_right_icon);
        if(rightIcon != null) {
            rightIcon.setBounds(paddingLeft, 0, paddingLeft + rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        }
        errorIcon = StringUtils.getDrawable(activity, R.drawable.edittext_error_icon);
        if(errorIcon != null) {
            errorIcon.setBounds(paddingLeft, 0, paddingLeft + errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());
        }

        // The button starts disabled; only updateSubmitButton turns it on, once both fields report
        // success.
        beginButton.setEnabled(false);
        beginButton.setOnClickListener(new EmailSignUpClickListener(this));
        googleLoginLayout.setOnClickListener(new DoNothingClickListener(this));
        facebookLoginLayout.setOnClickListener(new FacebookSignUpClickListener(this));
        // Builds the message followed by an anchor with href 'login'; Html.fromHtml turns the
        // anchor into a clickable span, which the movement method set just below then handles.
        String change = getResources().getString(R.string.ob_sign_up_login_message)
                + " <a href='login'>" + getResources().getString(R.string.guidance_welcome_login) + "</a>";
        changeTextView.setText(Html.fromHtml(change));
        changeTextView.setMovementMethod(new GoogleSpanClickListener(this));
        policyTextView.setVisibility(View.VISIBLE);
        PolicyLinks.bindPolicyText(activity, policyTextView, null);
        StringUtils.setupPasswordToggle(passwordToggle, passwordEdit, false, false);
        ThemeUtil.apply(activity, true);
        StringUtils.setActionBarTitle(activity, activity.getString(R.string.onboarding_signup));
        // A bound email is filled in and validated at once, so the user does not have to retype
        // it.
        if (!StringUtils.isEmpty(bindEmail)) {
            usernameEdit.setText(bindEmail);
            usernameEdit.validate(true);
        }
        // The dialog appears only when the user came from the join-forum flow and a forum name was
        // passed; dataFrom defaults to an empty string, so the equals call cannot hit null.
        if (!joinTipShown && dataFrom.equals("data_from_join_forum") && !StringUtils.isEmpty(forumName)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(forumName);
            builder.setMessage(activity.getString(R.string.login_tid_tip_when_join_ttg, forumName));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            joinTipShown = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are handled here: missing data gives a toast, a success with an account
        // starts the Tapatalk ID sign-in with a progress view, and a failure shows its status
        // text.
        if (requestCode == RC_SIGN_IN) {
            if (data == null) {
                StringUtils.showToast(activity, getString(R.string.network_error_param, "No data returned"));
            } else {
                GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (googleSignInResult != null) {
                    if (googleSignInResult.isSuccess()) {
                        GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
                        if (signInAccount == null) {
                            DebugLog.log("track_account", "No google account selected");
                        } else {
                            tapatalkIdHelper.showProgress();
                            tapatalkIdHelper.signInWithGoogle(signInAccount);
                        }
                    } else {
                        String error = CommonStatusCodes.getStatusCodeString(googleSignInResult.getStatus().getStatusCode());
                        // Status strings that are empty or start with "unknown" are dropped
                        // without a toast.
                        if (!StringUtils.isEmpty(error) && !error.startsWith("unknown")) {
                            StringUtils.showToast(activity, getString(R.string.network_error_param, error));
                        }
                    }
                }
            }
        } else if (requestCode != 9003 && requestCode != 9001) {
            tapatalkIdHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the email field loses focus without a success result it is reset to NAN with no icon;
     * a valid email is checked remotely again, as while typing. On blur, a too-short or invalid password gets no icon and no tip. When
     * focused, EMPTY shows no icon, as does NAN in any case. Any other failure shows the error
     * icon and a tip.
     */
    void validateInput(AutoValidateEditText editText, TextValidator.Result result, boolean hasFocus) {
        if (!hasFocus) {
            if (editText == usernameEdit && !editText.getResult().isSuccess()) {
                editText.setResult(TextValidator.Result.NAN);
                updateFieldIcon(editText, ICON_TYPE_NONE);
                updateSubmitButton();
                return;
            } else if (result.isLengthTooShort() || result == TextValidator.Result.EMAIL_INVALIDATE) {
                updateFieldIcon(editText, ICON_TYPE_NONE);
                updateSubmitButton();
                return;
            }
        }
        if ((hasFocus && result == TextValidator.Result.EMPTY) || result == TextValidator.Result.NAN) {
            updateFieldIcon(editText, ICON_TYPE_NONE);
            updateSubmitButton();
        } else if (result.isSuccess()) {
            updateFieldIcon(editText, ICON_TYPE_OK);
            if (updateSubmitButton() || focusedView == editText) {
                errorTipView.setVisibility(View.INVISIBLE);
            }
            if (editText == usernameEdit) {
                String email = editText.getText().toString();
                // The field is marked PROCESSING while the remote check runs, and onEmailChecked
                // later replaces this with SUCCESS or EMAIL_DUPLICATED.
                editText.setResult(TextValidator.Result.PROCESSING);
                updateFieldIcon(editText, ICON_TYPE_LOADING);
                updateSubmitButton();
                // Suggested username: the bound one, else the part of the email before '@'
                String name = "";
                if (!StringUtils.isEmpty(bindUsername)) {
                    name = bindUsername;
                } else if (email.contains("@")) {
                    name = email.substring(0, email.indexOf("@"));
                }
                username = name;
                new EmailCheckClient(activity).checkEmailExists(email, username, new ValidatedInputListener(this, editText));
            }
        } else {
            updateFieldIcon(editText, ICON_TYPE_ERROR);
            updateSubmitButton();
            showErrorTip(editText, result, "");
        }
    }

    void openUploadAvatar() {
        String email = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        Intent intent = new Intent(activity, ObUploadAvatarActivity.class);
        intent.putExtra("action_type", TapatalkIdSignHelper.TIDSignActionType.SIGN_UP);
        // Saving a profile sends the save flag without the onboarding theme; otherwise the two
        // flags are reversed.
        if (saveProfile) {
            intent.putExtra("intent_bool_is_save_profile", true);
            intent.putExtra("is_onboarding_theme", false);
        } else {
            intent.putExtra("intent_bool_is_save_profile", false);
            intent.putExtra("is_onboarding_theme", true);
        }
        intent.putExtra("password", password);
        intent.putExtra("email", email);
        // username is the value derived in validateInput, so it is empty if no valid email was
        // ever checked.
        intent.putExtra("username", username);
        intent.putExtra("avatar_url", avatarUrl);
        activity.startActivity(intent);
    }

    final void startGoogleSignIn() {
        // Returns quietly if Google Play services are not available.
        if (!ChatManager.getInstance().ensureGooglePlayServices(activity, true)) {
            return;
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        GoogleApiClient apiClient = googleApiClient;
        // The sign-in intent is built before the default account is cleared on a connected client,
        // so the next sign-in does not reuse the last account without asking.
        if (apiClient != null && apiClient.isConnected()) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    final void openSignUpFragment() {
        // Pushes an ObLoginFragment with this fragment's own arguments, so flags such as
        // saveProfile and the bind values carry over.
        ObLoginFragment updateUsernameFragment = new ObLoginFragment();
        updateUsernameFragment.setArguments(getArguments());
        activity.pushFragment(updateUsernameFragment);
    }

    final void finishOnboarding() {
        java.util.ArrayList<TapatalkForum> onboardingForums = OnboardingForumCache.getInstance().loadForums(activity);
        // Cached onboarding forums are saved only when the cache holds at least one, but the
        // subscribe call below always runs.
        if (onboardingForums.size() > 0) {
            OnboardingForumUtils.saveOnboardingForums(activity);
        }
        TapatalkTracker.getInstance().setTrackerType(TapatalkTracker.TrackerType.ALL);
        OnboardingForumUtils.subscribeOnboardingForums(activity);
        TkUtils.hideKeyboard(activity, passwordEdit);
        TapatalkIdSignHelper.finishProfileLogin(activity, false);
    }

    private void updateFieldIcon(EditText targetEditText, int iconType) {
        // The email spinner is hidden first, so only the LOADING case shows it again.
        if(targetEditText == usernameEdit) emailLoadingView.setVisibility(View.GONE);
        switch (iconType) {
            case ICON_TYPE_NONE:
                targetEditText.setCompoundDrawables(null, null, null, null);
                break;
            case ICON_TYPE_OK:
                targetEditText.setCompoundDrawables(null, null, rightIcon, null);
                break;
            case ICON_TYPE_ERROR:
                targetEditText.setCompoundDrawables(null, null, errorIcon, null);
                break;
            case ICON_TYPE_LOADING:
                targetEditText.setCompoundDrawables(null, null, null, null);
                if (targetEditText == usernameEdit) {
                    emailLoadingView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // The password toggle's end margin is 32dp while an OK or error icon is shown and 10dp
        // otherwise, so the toggle stays clear of the icon; at density 2 that is 64px versus 20px.
        if (targetEditText == passwordEdit) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passwordToggle.getLayoutParams();
            params.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (iconType == ICON_TYPE_OK || iconType == ICON_TYPE_ERROR) ? 32 : 10, getResources().getDisplayMetrics()));
            passwordToggle.setLayoutParams(params);
        }
    }

    private void showErrorTip(EditText editText, TextValidator.Result result, String error) {
        // An explicit error string, or a null result, is shown exactly as given, which can be an
        // empty string when the result is null.
        if (result == null || !StringUtils.isEmpty(error)) {
            errorTipView.setText(error);
            errorTipView.setVisibility(View.VISIBLE);
            focusedView = editText;
            return;
        }
        if (activity == null) return;
        String tip = "";

        // Cases are ordinals of TextValidator.Result
        switch (result.ordinal()) {
            case 1:
                // The empty-field text depends on which field is passed, with a generic text for
                // any other view.
                if (editText == usernameEdit) {
                    tip = activity.getString(R.string.tapatalkid_username_empty);
                } else if (editText == passwordEdit) {
                    tip = activity.getString(R.string.tapatalkid_confirmpassword_empty);
                } else {
                    tip = activity.getString(R.string.tapatalkid_usernameorpassword_empty);
                }
                break;
            case 7:
                tip = activity.getString(R.string.tapatalkid_sign_up_username_duplicated);
                break;
            case 8:
                tip = activity.getString(R.string.tapatalkid_username_format);
                break;
            case 9:
                tip = activity.getString(R.string.tapatalkid_sign_up_email_duplicated);
                break;
            case 10:
            case 11:
                tip = activity.getString(R.string.tapatalkid_password_length);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(tip)) {
            errorTipView.setText(tip);
            errorTipView.setVisibility(View.VISIBLE);
            focusedView = editText;
        }
    }

    void onEmailChecked(Boolean success, String error, AutoValidateEditText editText) {
        // A null or false answer means the address is free and the field becomes SUCCESS; true
        // marks it EMAIL_DUPLICATED. An empty server error then falls through to the ordinal-based
        // tip in showErrorTip.
        if (success == null || !success) {
            error = "";
            TextValidator.Result result = TextValidator.Result.SUCCESS;
            updateFieldIcon(editText, ICON_TYPE_OK);
            editText.setResult(result);
            showErrorTip(editText, result, error);
        } else {
            TextValidator.Result result = TextValidator.Result.EMAIL_DUPLICATED;
            updateFieldIcon(editText, ICON_TYPE_ERROR);
            editText.setResult(result);
            showErrorTip(editText, result, error);
        }
        updateSubmitButton();
    }

  private boolean updateSubmitButton() {
        // Returns the new state so validateInput can hide the tip once the whole form is valid.
        boolean enabled = usernameEdit.getResult().isSuccess() && passwordEdit.getResult().isSuccess();
        beginButton.setEnabled(enabled);
        return enabled;
    }

    @Override
    public void onDestroy() {
        // The window background may still draw the bitmap, so only the reference is dropped.
        backgroundBitmap = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation pops this fragment off the activity's stack and records a back event.
        if (android.R.id.home == id) {
            activity.popFragment();
            TapatalkTracker.getInstance().sendEvent("Sign Up_Back");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_onboardingloginfragment, container, false);
        rootView.findViewById(R.id.ob_login_or_layout);
        rootView.findViewById(R.id.ob_login_oauth_layout);
        googleLoginLayout = rootView.findViewById(R.id.ob_oauth_google_layout);
        facebookLoginLayout = rootView.findViewById(R.id.ob_oauth_facebook_layout);
        beginButton = (Button) rootView.findViewById(R.id.ob_login_begin_button);
        usernameEdit = (AutoValidateEditText) rootView.findViewById(R.id.ob_login_username_et);
        emailLoadingView = rootView.findViewById(R.id.ob_login_email_loading);
        passwordEdit = (AutoValidateEditText) rootView.findViewById(R.id.ob_login_password_et);
        passwordToggle = (ImageView) rootView.findViewById(R.id.ob_login_password_btn);
        errorTipView = (TextView) rootView.findViewById(R.id.ob_login_error_tip_tv);
        changeTextView = (TextView) rootView.findViewById(R.id.ob_login_change_tv);
        policyTextView = (TextView) rootView.findViewById(R.id.ob_login_policy_text);
        // The tip starts INVISIBLE rather than GONE, so it keeps its place in the layout.
        errorTipView.setVisibility(View.INVISIBLE);
        changeTextView.setVisibility(View.VISIBLE);
        // The forgot-password link is hidden on this sign-up screen.
        rootView.findViewById(R.id.ob_login_forget_password_tv).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the side padding from a dimension resource, which can change with the new
        // configuration.
        int margin = (int) getResources().getDimension(R.dimen.ob_welcome_oauth_side_margin);
        rootView.setPadding(margin, 0, margin, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        TkUtils.hideKeyboard(activity, passwordEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the activity again if it was not set, because most handlers here use the
        // activity field directly.
        if (activity == null) {
            activity = (ObJoinActivity) getActivity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a client that exists and is connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
