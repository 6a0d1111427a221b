/*
 * Screen where a user confirms a username and an avatar, in one of three modes chosen from its
 * arguments. onCreateView binds the views; onActivityCreated then reads the arguments, fills the
 * form and wires the listeners. The avatar can come from a remote URL, the gallery or the camera
 * through onActivityResult, and it lands in avatarUri and avatarUrl. On submit, mode 1 either
 * uploads the avatar directly or asks ProfileUpdater to change the username, while the other modes
 * first check whether the username exists. The progressDialog created in submit is shared with the
 * upload callback and confirmAndFinish, which hide it.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.api.UrlFetcher;
import com.syledor.tapatalkpro.b.account.UsernameCheckClient;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumCache;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingForumUtils;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.legal.PolicyLinks;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.json.BundleConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.upload.UploadDialogs;
import com.syledor.tools.uploadservice.UploadManager;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;
import app.common.util.text.StringHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are package-private so the listener classes in this package can read and write them
 * directly.
 */
public class UploadAvatarFragment extends NoBackgroundFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private View rootView;

    /**
     * Created anew on each non-empty submit. UploadCallback and confirmAndFinish hide it, so they
     * rely on submit having run first.
     */
    TapatalkIdSignUtil progressDialog;
    /**
     * Set by newInstance, or from getActivity() when still null in onActivityCreated and
     * completeSignIn.
     */
    BaseActivity activity;
    /**
     * Local avatar picked on this screen or saved from a loaded bitmap. A non-empty value is what
     * submitAvatar uploads.
     */
    Uri avatarUri;
    /**
     * Avatar to display. In mode 1 it starts from the stored profile; otherwise it starts from the
     * avatar_url argument.
     */
    String avatarUrl;
    String email;
    String username;
    /**
     * Username at load time in mode 1. submit compares the edited name with it, ignoring case, to
     * decide whether a rename is needed.
     */
    String originalUsername;
    String password;
    String token;
    /**
     * Read from the action_type argument outside mode 1. submitProfile and the sign-up branch of
     * onActivityCreated call equals on it, so it must be non-null on those paths.
     */
    TapatalkIdSignHelper.TIDSignActionType actionType;
    // 1: confirm user info, 3: save profile, 0: sign up or account connect
    int mode = 0;
    ImageView avatarImage;
    private View cameraButton;
    AutoValidateEditText usernameEdit;
    private TextView usernameErrorTip;
    private View submitButton;
    private TextView policyText;
    private TextView bottomText;
    private TextView confirmText;

    /**
     * Full-screen background loaded in onActivityCreated and recycled in onDestroy.
     */
    private Bitmap backgroundBitmap = null;

    /**
     * Holds the fragment through a WeakReference so a pending upload does not keep a closed screen
     * in memory. Each callback does nothing once the fragment has been collected.
     */
    private static class UploadCallback extends UploadManager.SuccessCallback {
        private WeakReference<UploadAvatarFragment> fragmentRef;

        UploadCallback(UploadAvatarFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFail(UploadManager.FailType type, String error) {
            // On failure the dialog is hidden and the error text is appended to the upload-failed
            // message. The screen stays open.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().progressDialog.hideProgress();
                StringUtils.showToast(fragmentRef.get().activity, fragmentRef.get().activity.getResources().getString(R.string.upload_failed) + " - " + error);
            }
        }

        @Override
        public void onSuccessText(String avatarUrl) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                // The URL returned by the upload becomes the profile avatar before the screen
                // confirms and closes.
                UserProfile.getInstance(fragmentRef.get().activity).setAvatarUrl(avatarUrl);
                fragmentRef.get().confirmAndFinish();
            }
        }
    }

    /**
     * An empty Uri leaves the current avatar untouched. Otherwise both avatarUrl and avatarUri
     * point at the new image, which is displayed with placeholder 0.
     */
    private void setAvatar(Uri uri) {
        if (StringUtils.isUriEmpty(uri)) return;
        this.avatarUrl = uri.toString();
        this.avatarUri = uri;
        ImageLoader.displayImage(uri.toString(), avatarImage, 0);
    }

    /**
     * Acts only on success: it saves and subscribes the onboarding forums, then finishes the
     * profile login. If activity is null, it is re-read from getActivity() before the keyboard is
     * hidden.
     */
    private void completeSignIn(boolean givenUsername) {
        if (givenUsername) {
            OnboardingForumUtils.saveOnboardingForums(activity);
            OnboardingForumUtils.subscribeOnboardingForums(activity);
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }

            TkUtils.hideKeyboard(activity, usernameEdit);

            TapatalkIdSignHelper.finishProfileLogin(activity, false);
        }
    }

    /**
     * Reads the typed username. An empty name only shows a toast. Otherwise a new progress dialog
     * is shown before any request, so every later path can hide it.
     */
    static void submit(UploadAvatarFragment fragment) {
        fragment.username = StringHelper.getText(fragment.usernameEdit);
        if (StringUtils.isEmpty((CharSequence) fragment.username)) {
            StringUtils.showToast(fragment.activity, fragment.getResources().getString(R.string.tapatalkid_updateusername_empty));
        } else {
            fragment.progressDialog = new TapatalkIdSignUtil(fragment.activity);
            fragment.progressDialog.showProgress();
            // Example: in mode 1 with originalUsername "Bob", typing "bob" skips the rename and
            // goes straight to submitAvatar, while typing "Rob" sends a username update instead.
            if (fragment.mode == 1) {
                if (fragment.username.equalsIgnoreCase(fragment.originalUsername)) {
                    fragment.submitAvatar();
                } else {
                    new ProfileUpdater(fragment.activity).updateUsername(fragment.username, new UsernameCheckCallback(fragment));
                }
            } else {
                // Modes 0 and 3 check whether the name is already taken; the answer goes to
                // AccountCheckCallback.
                new UsernameCheckClient(fragment.activity).checkUsernameExists(fragment.username, new AccountCheckCallback(fragment));
            }
        }
    }

    /**
     * noAvatar is true only when there is neither a local Uri nor a URL. It is passed to social
     * sign-in but not to account sign-up. Sign-up uses the email and password; every other action
     * type uses the token read from the arguments.
     */
    static void submitProfile(UploadAvatarFragment fragment) {
        boolean noAvatar = StringUtils.isUriEmpty(fragment.avatarUri) && StringUtils.isEmpty((CharSequence) fragment.avatarUrl);
        SignHelperCallback listener = new SignHelperCallback(fragment);
        TapatalkIdSignHelper helper = new TapatalkIdSignHelper(fragment.activity);
        if (fragment.actionType.equals(TapatalkIdSignHelper.TIDSignActionType.SIGN_UP)) {
            helper.signUpWithAccount(fragment.username, fragment.email, fragment.password, fragment.avatarUri, listener);
        } else {
            helper.socialSignIn(fragment.token, fragment.email, fragment.actionType, fragment.username, fragment.avatarUri, noAvatar, listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }

        // is_confirm_userinfo takes priority over intent_bool_is_save_profile. Both true gives
        // mode 1, only the second gives 3, and neither gives 0.
        BundleConfigReader bundleReader = new BundleConfigReader(getArguments());
        boolean isConfirmUserinfo = bundleReader.getBoolean("is_confirm_userinfo", false);
        boolean isSaveProfile = bundleReader.getBoolean("intent_bool_is_save_profile", false);
        mode = isConfirmUserinfo ? 1 : (isSaveProfile ? 3 : 0);
        // Mode 1 takes its data from the saved profile and session rather than from the arguments.
        if (mode == 1) {
            avatarUrl = UserProfile.getInstance(activity).getAvatarUrl();
            username = UserSession.getInstance().getUsername();
            originalUsername = username;
        } else {
            avatarUrl = bundleReader.getString("avatar_url", "");
            email = bundleReader.getString("email", "");
            username = bundleReader.getString("username", "");
            actionType = (TapatalkIdSignHelper.TIDSignActionType)getArguments().getSerializable("action_type");
            // Only sign-up carries a password; every other action type, including a null one,
            // reads a token instead.
            if (TapatalkIdSignHelper.TIDSignActionType.SIGN_UP.equals(actionType)) {
                password = bundleReader.getString("password", "");
            } else {
                token = bundleReader.getString("token", "");
            }

            // The tracked account type stays an empty string for any action type not matched
            // below.
            if (actionType != null) {
                String accountType = "";
                if (actionType.equals(TapatalkIdSignHelper.TIDSignActionType.FACEBOOK_CONNECT)) {
                    accountType = "Facebook";
                } else if (actionType.equals(TapatalkIdSignHelper.TIDSignActionType.GOOGLE_CONNECT)){
                    accountType = "Google Plus";
                } else if (actionType.equals(TapatalkIdSignHelper.TIDSignActionType.SIGN_UP)){
                    accountType = "Email";
                }
                HashMap<String, String> map = StringHelper.mapOf("AccountType", accountType);
                TapatalkTracker.getInstance().sendMap("OB_viewed FB/G update view", map);
            }
        }
        ThemeUtil.applyTheme(activity, true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.show();
        StringUtils.setTitle(activity, activity.getString(R.string.ob_upload_avatar_header_text));

        // Any exception during background setup is printed and ignored, so the form setup that
        // follows still runs.
        try {
            // Before Lollipop a flat colour fills the background. From Lollipop on, a drawable is
            // loaded synchronously on this thread and the window switches to full screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((View)rootView.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.blue_12b5d9));
            } else {
                String imageSource = "drawable://" + R.drawable.welcome_fuzzy_bg1;
                com.nostra13.universalimageloader.core.image.ImageResult result = TapatalkApp.getInstance().imageLoader
                        .loadImageSync(new com.nostra13.universalimageloader.core.ImageLoadRequest(imageSource));
                // If the load gives no bitmap, backgroundBitmap stays null.
                if (result instanceof com.nostra13.universalimageloader.core.image.BitmapResult && result.getValue() != null) {
                    backgroundBitmap = (Bitmap) result.getValue();
                }
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((View)rootView.getParent().getParent()).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundBitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mode 3 shows the existing avatar, labels the button with the upper-cased done text, and
        // applies the USERNAME_TID validator.
        if (mode == 3){
            ImageLoader.displayImage(avatarUrl, avatarImage, 0);
            ((Button)submitButton).setText(getString(R.string.done).toUpperCase());
            bottomText.setVisibility(View.GONE);
            confirmText.setText(activity.getString(R.string.ob_upload_avatar_confirm_text));
            usernameEdit.setValidatorType(TextValidator.Type.USERNAME_TID);
        } else if (mode == 1) {
            ImageLoader.displayImage(avatarUrl, avatarImage, 0);
            ((Button)submitButton).setText(getString(R.string.done).toUpperCase());
            bottomText.setVisibility(View.GONE);
            confirmText.setText(R.string.ob_upload_avatar_change_avatar_text);
            StringUtils.setEndIcon(usernameEdit, null);
            usernameEdit.setEnabled(false);
        } else {
            bottomText.setVisibility(View.GONE);
            policyText.setVisibility(View.VISIBLE);

            usernameEdit.setValidatorType(TextValidator.Type.USERNAME_TID);
            // Remaining mode: a remote avatar is loaded through AvatarLoadListener, so it is also
            // saved as avatarUri. With no URL, sign-up measures the image view and asks
            // AvatarUrlBuilder for an image of that width built from the email.
            if ((!StringUtils.isEmpty((CharSequence) avatarUrl))) {
                ImageLoader.loadImage(avatarUrl, new AvatarLoadListener(this));
            } else if (actionType.equals(TapatalkIdSignHelper.TIDSignActionType.SIGN_UP)){
                // measure(0, 0) uses unspecified measure specs, which gives the view's natural
                // width before layout has run.
                avatarImage.measure(0, 0);
                int size = avatarImage.getMeasuredWidth();
                String imageSource = AvatarUrlBuilder.build(email, size);
                ImageLoader.displayImage(imageSource, avatarImage, R.drawable.default_avatar);
            }

            PolicyLinks.setPolicyText(activity, policyText, null);
        }

        // Tapping the avatar opens the gallery view of the current avatar; the camera button opens
        // the picture source chooser.
        avatarImage.setOnClickListener(new GalleryClickListener(this));
        cameraButton.setOnClickListener(new AvatarOptionsClickListener(this));

        usernameEdit.setText(username);
        // The form starts with no error shown and submit enabled. Validation while typing can then
        // disable submit.
        usernameErrorTip.setVisibility(View.INVISIBLE);
        submitButton.setEnabled(true);

        // Validation runs while the user types, and each result reaches showUsernameResult through
        // UsernameValidatorCallback.
        usernameEdit.setCheckInEditing(true);
        usernameEdit.setCallback(new UsernameValidatorCallback(this));
        usernameEdit.setOnFocusChangeListener(new UsernameFocusWatcher(this));
        // Replaces the tracking click listener set in onCreateView, since a view holds only one
        // click listener.
        usernameEdit.setOnClickListener(new FbGUpdateClickListener(this));
        submitButton.setOnClickListener(new AvatarSubmitClickListener(this));
    }

    /**
     * These static relays let the listener classes reach the private handlers below.
     */
    static void dispatchUsernameResult(UploadAvatarFragment fragment, TextValidator.Result result, String editTip) {
        fragment.showUsernameResult(result, editTip);
    }

    static void dispatchUpdateResult(UploadAvatarFragment fragment, boolean success, ApiResponse result) {
        fragment.trackUpdateResult(success, result);
    }

    /**
     * Success hides the tip and enables submit. Any failure disables submit. A duplicated name
     * shows the fixed duplicate message in place of editTip, while other failures show editTip
     * only when it is non-empty.
     */
    private void showUsernameResult(TextValidator.Result result, String editTip) {
        if (result.isSuccess()) {
            usernameErrorTip.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
            if (result == TextValidator.Result.USERNAME_DUPLICATED) {
                usernameErrorTip.setVisibility(View.VISIBLE);
                editTip = getResources().getString(R.string.tapatalkid_sign_up_username_duplicated);
                usernameErrorTip.setText(editTip);
            } else {
                if (StringUtils.isEmpty((CharSequence) editTip)) {
                    usernameErrorTip.setVisibility(View.INVISIBLE);
                } else {
                    usernameErrorTip.setVisibility(View.VISIBLE);
                    usernameErrorTip.setText(editTip);
                }
            }
        }
    }

    /**
     * Sends the Success flag to the tracker. On failure, the response description is added as Fail
     * Reason when a response exists. On success, the tracker type is set to ALL.
     */
    private void trackUpdateResult(boolean success, ApiResponse result) {
        ArrayList<TapatalkForum> forums = OnboardingForumCache.getInstance().loadForums(activity);
        if (success) {
            HashMap<String, String> map = StringHelper.mapOf("Success", "true");
            TapatalkTracker.getInstance().sendMap("Update \uff1aUpdate click Complete", map);
            forums.size();
            TapatalkTracker.getInstance().setTrackerType(TapatalkTracker.TrackerType.ALL);
        } else {
            HashMap<String, String> map = StringHelper.mapOf("Success", "false");
            if (result != null) {
                map.put("Fail Reason", result.getDescription());
            }
            TapatalkTracker.getInstance().sendMap("Update \uff1aUpdate click Complete", map);
        }
    }

    /**
     * Only sets activity. The mode and form data come from the arguments that onActivityCreated
     * reads.
     */
    public static UploadAvatarFragment newInstance(BaseActivity activity) {
        UploadAvatarFragment fragment = new UploadAvatarFragment();
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Only the success flag is used; the response is ignored.
     */
    static void dispatchSignInResult(UploadAvatarFragment fragment, boolean success, ApiResponse result) {
        fragment.completeSignIn(success);
    }

    /**
     * Fires a confirmed_userinfo fetch, marks the profile confirmed, hides the dialog, and closes
     * the activity with RESULT_OK. progressDialog must already exist when this runs.
     */
    private void confirmAndFinish() {
        new UrlFetcher(activity).fetch("confirmed_userinfo", true, null);
        UserProfile.getInstance(activity).markUserInfoConfirmed();
        progressDialog.hideProgress();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * With no local avatar there is nothing to upload, so the screen confirms at once. Otherwise
     * the file is uploaded under its own name, and UploadCallback either finishes the screen or
     * reports the failure.
     */
    final void submitAvatar() {
        if (StringUtils.isUriEmpty(avatarUri)) {
            confirmAndFinish();
            return;
        }
        UploadManager uploadManager = new UploadManager(activity, null);
        UploadItem uploadItem = new UploadItem();
        uploadItem.setFileName(TkUtils.getFileName(activity, avatarUri));
        uploadManager.uploadFile(uploadItem, avatarUri, new UploadCallback(this));
    }

    final void openGallery() {
        Intent openGallery = new Intent(activity, SyledorGalleryActivity.class);
        // The list always has exactly one entry, the current avatarUrl, even when it is empty.
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(avatarUrl);
        openGallery.putExtra("data", photoList);
        startActivity(openGallery);
    }

    final void showAvatarOptions() {
        HashMap<String, String> map = StringHelper.mapOf("ActionType", "Avatar");
        TapatalkTracker.getInstance().sendMap("FB/G update view\uff1aAction", map);

        // Without a passing camera permission check, the chooser is not shown from here.
        if (!StringUtils.checkCameraPermission(activity, UploadAvatarFragment.this)) return;
        UploadDialogs.buildCameraGalleryDialog(activity, UploadAvatarFragment.this).show();
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // Request 1000 returns an Image extra whose path becomes the avatar. Request 1001 instead
        // reads the file at the cache camera path.
        if (requestCode == 1000) {
            Image localImage = (Image) data.getExtras().get("image");
            if (localImage != null) {
                setAvatar(Uri.fromFile(new File(localImage.getPath())));
            }
        }
        if (requestCode == 1001) {
            String cameraFile = CacheManager.getCameraFilePath(activity);
            setAvatar(Uri.fromFile(new File(cameraFile)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty grantResults array falls through and opens the chooser; only an
                // explicit denial shows the permission dialog.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new PermissionDialog(activity, 2).show();
                    return;
                }
                UploadDialogs.buildCameraGalleryDialog(activity, UploadAvatarFragment.this).show();
                break;
            default:
                break;
        }
    }

    /**
     * The GoogleApiClient callbacks are empty, so connection events have no effect on this screen.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are cached in fields here because onActivityCreated runs after this method and
        // configures them.
        View view = inflater.inflate(R.layout.layout_onboarding_upload_avatar_fragment, container, false);
        rootView = view;
        avatarImage = ((ImageView) view.findViewById(R.id.onboarding_avatar_img));
        cameraButton = view.findViewById(R.id.onboarding_avatar_camera_img);
        usernameEdit = ((AutoValidateEditText) view.findViewById(R.id.onboarding_avatar_username));
        // This tracking listener is replaced later in onActivityCreated.
        usernameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = StringHelper.mapOf("ActionType", "username");
                TapatalkTracker.getInstance().sendMap("FB/G update view\uff1aAction", map);
            }
        });
        usernameErrorTip = ((TextView) view.findViewById(R.id.onboarding_avatar_username_error_tip));
        submitButton = view.findViewById(R.id.onboarding_avatar_btn);
        policyText = (TextView) view.findViewById(R.id.onboarding_avatar_policy_text);
        bottomText = (TextView) view.findViewById(R.id.onboarding_avatar_bottom_text);
        confirmText = (TextView) view.findViewById(R.id.onboarding_avatar_confirm_text);
        return view;
    }

    @Override
    public void onDestroy() {
        // Recycling frees the background pixels. Any exception from it is ignored, so destruction
        // still reaches super.onDestroy().
        if (backgroundBitmap != null) {
            try {
                backgroundBitmap.recycle();
            } catch (Exception ignore) {
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity. The item counts as handled even when activity is null.
        if (android.R.id.home == item.getItemId()) {
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
