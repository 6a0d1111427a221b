/*
 * Collects a username, a password and an optional avatar, and signs the user up through
 * TapatalkIdSignHelper, using the email, suggested username and avatar URL carried by the
 * launching intent. onCreateView must run first, because onActivityCreated reads the extras,
 * paints the background, sizes the icons and wires validators and listeners onto the views it
 * found. Both fields share one ValidateCallback. onValidationResult turns a field's result into
 * its icon, the error tip and the Done state, and a final successful username check also starts a
 * remote existence check. Avatars arriving in onActivityResult pass through loadAvatar into
 * imageUri, which bindTapatalkId sends with the form text.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.b.account.UsernameCheckClient;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.upload.UploadDialogs;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.util.HashMap;

public class BindTidFragment extends NoBackgroundFragment {

    ImageView avatarImage;
    AutoValidateEditText usernameEditText;
    AutoValidateEditText passwordEditText;
    /**
     * Within this class only loadAvatar sets it, and only with a non-empty uri. It therefore stays
     * null when no avatar is picked, and is passed as is to signUpWithAccount.
     */
    Uri imageUri;
    AppCompatActivity activity;
    String email;
    /**
     * Set by newInstance rather than through fragment arguments. After recreation it comes back
     * only through the "intent" key written in onSaveInstanceState.
     */
    private Intent intent;
    private String username;
    private String avatarUrl;
    private ImageView showPasswordButton;
    private View container;
    private View usernameLoading;
    private Button doneButton;
    private TextView errorTipView;
    private Drawable rightIcon = null;
    private Drawable errorIcon = null;
    /**
     * The field whose message errorTipView currently shows. A later valid result on that same
     * field hides the tip even while Done stays disabled.
     */
    private View errorField = null;
    private com.nostra13.universalimageloader.core.AppDisplayOptions displayOptions;
    /**
     * Decoded synchronously in onActivityCreated on API 21 and above, and used as the window
     * background drawable's bitmap.
     */
    private Bitmap backgroundBitmap = null;
    private View rootView;

    /**
     * An empty uri returns before anything changes, so the previously chosen avatar and imageUri
     * stay in place.
     */
    private void loadAvatar(Uri imageUri) {
        if (StringUtils.isEmptyUri(imageUri))
            return;
        this.imageUri = imageUri;
        if (displayOptions == null) {
            com.nostra13.universalimageloader.core.AppDisplayOptions.Builder buider =
                    new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
            buider.cacheInMemory(false);
            buider.cacheOnDisk(false);
            buider.considerExifParams(true);
            displayOptions = buider.build();
        }

        ImageLoader.displayImage(imageUri.toString(), avatarImage, 0);
    }

    /**
     * Reads both fields at tap time. The progress object goes to SignInResultListener together
     * with this fragment, which gives the result handler access to both. email is null when the
     * intent lacked bind_email.
     */
    void bindTapatalkId() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        TapatalkIdSignUtil progress = new TapatalkIdSignUtil(activity);
        progress.showProgress();
        new TapatalkIdSignHelper(activity).signUpWithAccount(username, email, password, imageUri,
                new SignInResultListener(this, progress));
    }

    public static BindTidFragment newInstance(Intent intent) {
        BindTidFragment bindFragment = new BindTidFragment();
        bindFragment.intent = intent;
        return bindFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // A fragment recreated by the system has no intent from newInstance, so it is read back
        // from the saved state. A fresh instance keeps the intent it was given.
        if (intent == null && savedInstanceState != null) {
            intent = savedInstanceState.getParcelable("intent");
        }
        // With no intent at all, the three extras stay null: the username field is left empty and
        // the avatar load is skipped.
        if (intent != null) {
            username = intent.getStringExtra("bind_username");
            email = intent.getStringExtra("bind_email");
            avatarUrl = intent.getStringExtra("bind_avatar_url");
        }
        TapatalkTracker.getInstance().sendKeyValue("OB_viewed FB/G update view", "AccountType", "Email");
        ThemeUtil.applyTheme(activity, true);
        StringUtils.setTitle(activity, activity.getString(R.string.joinforum_text_profile_info));

        // Both branches paint the view two levels above rootView, so the fragment's view must
        // already be attached at that depth. Below API 21 a flat color is used. From 21 on,
        // welcome_fuzzy_bg1 is decoded synchronously on the calling thread and the window goes
        // full screen.
        if (Build.VERSION.SDK_INT < 21) {
            ((View) rootView.getParent().getParent()).setBackgroundColor(getResources().getColor(R.color.blue_12b5d9));
        } else {
            String backgroundLocalUri = "drawable://" + R.drawable.welcome_fuzzy_bg1;
            com.nostra13.universalimageloader.core.image.ImageResult imageResult = TapatalkApp.getInstance().imageLoader
                    .loadImageSync(new com.nostra13.universalimageloader.core.ImageLoadRequest(backgroundLocalUri));
            // Only a BitmapResult yields a bitmap; any other result leaves backgroundBitmap
            // unchanged.
            if (imageResult instanceof com.nostra13.universalimageloader.core.image.BitmapResult) {
                this.backgroundBitmap = (Bitmap) imageResult.getValue();
            }
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((View) rootView.getParent().getParent()).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), this.backgroundBitmap));
        }
        // Each icon is offset iconMarginLeft to the right inside its bounds. For example, if
        // iconMarginLeft comes out as 120px and the icon is 24px wide, its bounds run from 120 to
        // 144 horizontally.
        int iconMarginLeft = androidx.core.app.AppHelpers.dpToPx(activity, 40.0F);
        rightIcon = StringUtils.getDrawable(activity, R.drawable.edittext_right_icon);
        // A null drawable skips the bounds step; setting it later as a compound drawable then
        // shows no icon.
        if (rightIcon != null)
            rightIcon.setBounds(iconMarginLeft, 0,
                    iconMarginLeft + rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        errorIcon = StringUtils.getDrawable(activity, R.drawable.edittext_error_icon);
        if (errorIcon != null)
            errorIcon.setBounds(iconMarginLeft, 0,
                    iconMarginLeft + errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());

        // One listener instance serves both fields. onValidationResult tells them apart by
        // comparing the view against usernameEditText.
        AutoValidateEditText.ValidationListener validateCallback =
                new ValidateCallback(this);
        usernameEditText.setValidatorType(TextValidator.Type.USERNAME_TID);
        usernameEditText.setCallback(validateCallback);
        usernameEditText.setCheckInEditing(true);
        passwordEditText.setValidatorType(TextValidator.Type.PASSWORD);
        passwordEditText.setCallback(validateCallback);
        passwordEditText.setCheckInEditing(true);

        // Prefilled from the bind_username extra; a null value leaves the field empty.
        usernameEditText.setText(username);
        usernameEditText.setAutoCheck(true);
        usernameEditText.setOnClickListener(new UsernameClickListener(this));
        usernameEditText.setOnFocusChangeListener(new UsernameFocusListener(this));

        if (!StringUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadImage(avatarUrl, new BackgroundLoadListener(this));
        }
        avatarImage.setOnClickListener(new AvatarClickListener(this));

        StringUtils.bindShowPasswordButton(showPasswordButton, passwordEditText, false, false);
        // Done starts disabled and is enabled only by updateSubmitState, once both fields report
        // success.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Username results before the final check are discarded: the field is reset to NAN and shows
     * no icon, so the username is judged only when the final check fires. Every password result is
     * handled. Example: typing "ab" into username with finalCheck false goes straight to the last
     * branch.
     */
    void onValidationResult(AutoValidateEditText view, TextValidator.Result result, boolean finalCheck) {
        if (finalCheck || view != usernameEditText) {
            // NAN, or EMPTY on the final check, means there is nothing to judge, so the icon is
            // cleared and no tip is shown. An EMPTY result while typing falls through to the
            // checks below instead.
            if ((finalCheck && result == TextValidator.Result.EMPTY) || result == TextValidator.Result.NAN) {
                setValidationIcon(view, 0);
                updateSubmitState();
                return;
            } else if (result.isSuccess()) {
                setValidationIcon(view, 1);
                // The tip is hidden when Done is now enabled, or when the tip belongs to this
                // field. Otherwise a tip for the other field survives.
                if (updateSubmitState() || errorField == view) {
                    errorTipView.setVisibility(View.INVISIBLE);
                }
                if (finalCheck && view == usernameEditText) {
                    String username = usernameEditText.getText().toString();
                    // Marked PROCESSING before updateSubmitState, so Done is recomputed from the
                    // pending state rather than the local success. UsernameCheckResultListener
                    // receives the server answer.
                    usernameEditText.setResult(TextValidator.Result.PROCESSING);
                    setValidationIcon(usernameEditText, 3);
                    updateSubmitState();
                    new UsernameCheckClient(activity).checkUsernameExists(username, new UsernameCheckResultListener(this));
                }
            } else {
                // On failure the field shows the error icon, Done is recomputed, and a tip is
                // chosen from the result, since the message passed is empty.
                setValidationIcon(view, 2);
                updateSubmitState();
                showErrorTip(view, result, "");
            }
        } else {
            view.setResult(TextValidator.Result.NAN);
            setValidationIcon(view, 0);
            updateSubmitState();
        }
    }

    // result: 0 = no icon, 1 = valid, 2 = error, 3 = checking
    void setValidationIcon(EditText field, int result) {
        // The spinner is hidden first on every call, so only case 3 leaves it showing.
        if (field == usernameEditText)
            usernameLoading.setVisibility(View.GONE);
        switch (result) {
            case 0:
                field.setCompoundDrawables(null, null, null, null);
                break;
            case 1:
                field.setCompoundDrawables(null, null, rightIcon, null);
                break;
            case 2:
                field.setCompoundDrawables(null, null, errorIcon, null);
                break;
            case 3:
                field.setCompoundDrawables(null, null, null, null);
                if (field == usernameEditText)
                    usernameLoading.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The show-password button's right margin becomes 32dp while a status icon (1 or 2) is
        // drawn on the password field, and 10dp otherwise. Its layout params must be
        // RelativeLayout.LayoutParams, or the cast fails.
        if (field == passwordEditText) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showPasswordButton.getLayoutParams();
            if (result == 1 || result == 2) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                                getResources().getDisplayMetrics()), layoutParams.bottomMargin);
            } else {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                getResources().getDisplayMetrics()), layoutParams.bottomMargin);
            }
        }
    }

    void showErrorTip(EditText field, TextValidator.Result result, String errorMessage) {
        // Returns without effect once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A non-empty message is shown as is, whatever the result. A null result with an empty
        // message shows an empty tip and still sets errorField.
        if (result == null || !StringUtils.isEmpty(errorMessage)) {
            errorTipView.setText(errorMessage);
            errorTipView.setVisibility(View.VISIBLE);
            errorField = field;
            return;
        }
        String tip;
        // results are matched by their position in TextValidator.Result
        switch (result.ordinal()) {
            // Reordering or inserting constants in TextValidator.Result shifts these ordinals and
            // changes which tip appears.
            case 10:
            case 11:
                tip = activity.getString(R.string.tapatalkid_password_length);
                break;
            // The text for case 1 depends on the field: the password field gets the
            // confirm-password text, and the username field gets the username-or-password text.
            case 1:
                if (field == passwordEditText) {
                    tip = activity.getString(R.string.tapatalkid_confirmpassword_empty);
                } else {
                    tip = activity.getString(R.string.tapatalkid_usernameorpassword_empty);
                }
                break;
            case 7:
                tip = activity.getString(R.string.tapatalkid_sign_up_username_duplicated);
                break;
            default:
                tip = "";
        }
        // A result with no mapped tip leaves the current tip and errorField unchanged.
        if (!TextUtils.isEmpty(tip)) {
            errorTipView.setText(tip);
            errorTipView.setVisibility(View.VISIBLE);
            errorField = field;
        }
    }

    /**
     * Success also sets the tracker type to ALL. A failure records Success false and, when a
     * response exists, uses its description as the reason.
     */
    void trackSignInResult(boolean isSuccess, ApiResponse response) {
        if (isSuccess) {
            TapatalkTracker.getInstance().sendKeyValue("Update ：Update click Complete", "Success", "true");
            TapatalkTracker.getInstance().setTrackerType(TapatalkTracker.TrackerType.ALL);

        } else {
            HashMap<String, String> extraMap = new HashMap<>();
            extraMap.put("Success", "false");
            if (response != null)
                extraMap.put("Fail Reason", response.getDescription());
            TapatalkTracker.getInstance().sendMap("Update ：Update click Complete", extraMap);
        }
    }

    /**
     * Returns the new enabled state, which tells callers whether both fields currently pass.
     */
    final boolean updateSubmitState() {
        boolean isEnable;
        if (usernameEditText.getResult().isSuccess() && passwordEditText.getResult().isSuccess()) {
            doneButton.setEnabled(true);
            isEnable = true;
        } else {
            doneButton.setEnabled(false);
            isEnable = false;
        }
        return isEnable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        // The result for 1000 carries an Image under "image". data and its extras are read without
        // a null check.
        if (requestCode == 1000) {
            Bundle bundle = data.getExtras();
            Image image = (Image) bundle.get("image");
            if (image != null)
                loadAvatar(Uri.fromFile(new File(image.getPath())));
        }
        // For 1001 no data is read; the avatar is taken from the file at CacheManager's camera
        // temp path.
        if (requestCode == 1001) {
            File file = new File(CacheManager.getCameraTempPath(activity));
            loadAvatar(Uri.fromFile(file));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The margin dimension is re-read because resources can differ per configuration. Only the
        // horizontal padding changes; top and bottom are kept.
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
        container.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container parameter shadows the field of the same name, hence this.container. The
        // views found here are used by onActivityCreated, which depends on this method running
        // first.
        rootView = inflater.inflate(R.layout.layout_bind_tid, container, false);
        this.container = rootView.findViewById(R.id.bind_tid_container);
        avatarImage = (ImageView) rootView.findViewById(R.id.bind_tid_avatar_img);
        usernameEditText = (AutoValidateEditText) rootView.findViewById(R.id.bind_tid_username_et);
        usernameLoading = rootView.findViewById(R.id.bind_tid_username_loading);
        passwordEditText = (AutoValidateEditText) rootView.findViewById(R.id.bind_tid_password_et);
        showPasswordButton = (ImageView) rootView.findViewById(R.id.bind_tid_show_password_btn);
        errorTipView = (TextView) rootView.findViewById(R.id.bind_tid_error_tip_tv);
        doneButton = (Button) rootView.findViewById(R.id.bind_tid_done_btn);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The reference is dropped before super.onDestroy; the bitmap stays with the background
        // view, which may still draw it.
        backgroundBitmap = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and is reported as handled even when activity is null.
        if (android.R.id.home == item.getItemId()) {
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 2 is handled. A denied first grant shows PermissionDialog. A grant, or an
        // empty result array as from an interrupted request, opens the camera/gallery dialog.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new PermissionDialog(activity, 2).show();
                } else {
                    UploadDialogs.buildCameraGalleryDialog(activity, this).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated; a null intent is saved as null.
        outState.putParcelable("intent", intent);
    }
}
