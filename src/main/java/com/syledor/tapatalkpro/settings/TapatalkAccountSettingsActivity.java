/*
 * Account settings screen that lists five rows, profile picture, username, birthday, password and
 * email, through SettingsAdapter, and receives their taps in onCardAction, which opens dialogs,
 * pickers or other activities. Changing the avatar goes through showAvatarPicker, which starts the
 * camera or gallery with request codes 1001 and 1000; onActivityResult turns the result into a Uri
 * for uploadAvatar, and AvatarUploadCallback stores the new avatar, refreshes the row and posts a
 * profile-update event. The progress dialog created in onCreate is shared by the upload and
 * remove-avatar flows, each of which shows it and dismisses it when the server answers.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.activity.vip.PurchaseVipActivity;
import com.syledor.tapatalkpro.ads.AdsUtils;
import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.ui.ImagePickerBuilder;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.uploadservice.UploadManager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TapatalkAccountSettingsActivity extends BaseActivity implements SettingsAdapter.CardActionListener {
    /**
     * Set to this in onCreate; dialogs and callbacks use it as their Context.
     */
    TapatalkAccountSettingsActivity activityContext;
    SettingsAdapter adapter;
    /**
     * Birthday fields for the date picker; month is kept 1-based, unlike Calendar and
     * DatePickerDialog.
     */
    int year;
    int month;
    int day;
    private ProgressDialog progressDialog;

    /**
     * Because dispatch uses ordinals, inserting or reordering constants in CardActionName sends
     * actions to different branches; any ordinal not listed does nothing.
     */
    @Override
    public void onCardAction(CardActionName actionName, Object data, int position) {
        // actions are matched by their ordinal in CardActionName
        switch (actionName.ordinal()) {
            case 95:
                showAvatarPicker();
                break;
            case 96:
                // Only VIP users can change the username; others get the upgrade prompt and no
                // edit dialog.
                if (!UserSession.getInstance().isVip()) {
                    showUpgradeDialog();
                    return;
                }
                // Prefill is the current username, else the guest label for an unregistered user,
                // else empty for a registered user without a username.
                String originalName = "";
                if (UserSession.getInstance().hasUsername()) {
                    originalName = UserSession.getInstance().getUsername();
                }else if (!UserSession.getInstance().isRegistered()){
                    originalName = activityContext.getString(R.string.fav_guest_label);
                }

                String title = activityContext.getString(R.string.createaccountdialog_username);
                final EditText editText = new EditText(this);

                editText.setText(originalName);
                // Places the cursor after the prefilled text.
                editText.setSelection(editText.getText().toString().length());
                editText.setMaxHeight(AppHelpers.dpToPx(this, 180.0F));

                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.addView(editText);
                int margin = AppHelpers.dpToPx(this, 20.0F);
                // addView gave the EditText default FrameLayout params, so this check holds and
                // the margins inset the field from the dialog edges.
                if (editText.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
                    params.setMarginStart(margin);
                    params.setMarginEnd(margin);
                    editText.setLayoutParams(params);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setView(frameLayout);
                builder.setPositiveButton(R.string.ok, new UsernameSaveListener(TapatalkAccountSettingsActivity.this,editText,originalName));
                builder.setNegativeButton(R.string.cancel, new DialogCancelListener(TapatalkAccountSettingsActivity.this));
                builder.show();
                break;
            case 97:
                try {
                    String date = UserProfile.getInstance(activityContext).getBirthday();
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // An empty birthday opens the picker at 1970-01-01.
                    if (StringUtils.isEmpty(date)) {
                        year = 1970;
                        month = 1;
                        day = 1;
                    } else {
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(sDateFormat.parse(date));
                        year = calendar.get(GregorianCalendar.YEAR);
                        // Calendar months are 0-based, so one is added here and subtracted again
                        // for the picker; "1985-07-20" gives MONTH 6, month 7, and the picker
                        // receives 6.
                        month = calendar.get(GregorianCalendar.MONTH) + 1;
                        day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
                    }
                } catch (ParseException e) {
                    // On a malformed date the fields keep whatever values they held before, and
                    // the picker opens with those.
                    e.printStackTrace();
                }
                DatePickerDialog dialog = new DatePickerDialog(activityContext, new BirthDateListener(this),
                        year, month - 1,day);
                dialog.show();
                break;
            case 98:
                // The launch mode passed depends on whether the account already has a password.
                UpdateTTIDPwdEmailActivity.launch(activityContext, UserSession.getInstance().hasPassword() ? 2 : 1);
                break;
            case 99:
                UserSession userSession = UserSession.getInstance();
                // With an email or a pending one the email screen opens directly; otherwise the
                // choices in R.array.email_operation are listed and EmailOperationListener handles
                // the pick.
                if (userSession.hasEmail() || userSession.hasPendingEmail()){
                    UpdateTTIDPwdEmailActivity.launch(activityContext, 3);
                }else {
                    AlertDialog.Builder optionBuilder = new AlertDialog.Builder(this);
                    optionBuilder.setTitle(getString(R.string.information));
                    optionBuilder.setItems(R.array.email_operation, new EmailOperationListener(this));
                    Dialog dialogA = optionBuilder.create();
                    dialogA.show();
                }
                break;
            case 100:
                AdsUtils.submitGdprChoice(this,1,false);
                break;
            case 101:
                AdsUtils.submitGdprChoice(this,0,false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Must be set before anything below uses activityContext.
        activityContext = this;
        setContentView(R.layout.activity_base_recyclerview_and_toolbar);
        Toolbar toolBar = findViewById(R.id.toolbar);
        setupToolbar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.Settings);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        recyclerView.addItemDecoration(new SettingsItemDecoration(TapatalkAccountSettingsActivity.this));
        adapter = new SettingsAdapter(activityContext, this);
        // The row keys set the display order; "profile_picture" is also found by indexOf to
        // refresh that row after avatar changes, so that key has to stay in step.
        ArrayList<String> list = new ArrayList<>();
        list.add("profile_picture");
        list.add("username");
        list.add("birth");
        list.add("password");
        list.add("email");
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // Created once here and reused by every avatar action, so it exists before any row can be
        // tapped.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setMessage(activityContext.getString(R.string.tapatalkid_progressbar));
    }

    private void showAvatarPicker() {

        // Returns without showing the picker when storage permission is not held.
        if (!StringUtils.checkStoragePermission(activityContext)) {
            return;
        }

        // Runs when "action_remove_avatar" is chosen: asks the server to remove the avatar and,
        // only on an OK response, clears the stored avatar and refreshes the row.
        ImagePickerBuilder.ActionCallback callback = new ImagePickerBuilder.ActionCallback() {
            @Override
            public void onAction() {
                progressDialog.show();
                ProfileUpdater profileUpdater = new ProfileUpdater(activityContext);
                ProfileUpdater.UpdateListener updateListener = new ProfileUpdater.UpdateListener() {
                    @Override
                    public void onUpdated(ApiResponse response) {
                        progressDialog.dismiss();
                        // A null response counts as failure.
                        if (response != null && response.isStatusOk()) {
                            UserProfile.getInstance(activityContext).setAvatar("");
                            adapter.notifyItemChanged(adapter.getData().indexOf("profile_picture"));
                            StringUtils.showToast(activityContext, activityContext.getString(R.string.remove_avatar_success));
                        } else {
                            StringUtils.showToast(activityContext, activityContext.getString(R.string.remove_avatar_failed));
                        }
                    }
                };
                HashMap<String, String> map = new HashMap<>();
                map.put("remove_avatar", "1");
                profileUpdater.updateProfile(map, updateListener);
            }
        };

        // These request codes must match the cases in onActivityResult: 1001 for camera, 1000 for
        // gallery.
        ImagePickerBuilder builder = new ImagePickerBuilder(this, 1);
        builder.setCameraRequestCode(1001);
        builder.setGalleryRequestCode(1000);
        // The remove option is offered only when an avatar is set.
        if (StringUtils.notEmpty(UserProfile.getInstance(activityContext).getAvatar())) {
            builder.setActions(new String[]{"action_camera_photo", "action_gallery", "action_remove_avatar"});
            builder.setActionCallback("action_remove_avatar",callback);
        }else {
            builder.setActions(new String[]{"action_camera_photo", "action_gallery"});
        }

        builder.show();
    }

    /**
     * Started for a result so the caller receives the result code this activity sets before
     * finishing.
     */
    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity, TapatalkAccountSettingsActivity.class);
        activity.startActivityForResult(intent, requestCode);
        StringUtils.applyTransition(activity);
    }

    /**
     * update profile
     * @param uri profile uri
     */
    private void uploadAvatar(Uri uri) {

        // A null Uri, as when the camera branch of onActivityResult hits an IOException, ends here
        // before the progress dialog is shown.
        if (uri == null) {
            return;
        }

        progressDialog.show();

        UploadManager mUploadManager = new UploadManager(activityContext, null);
        UploadItem uploadItem = new UploadItem();
        // The upload carries the file name resolved from the Uri.
        uploadItem.setFileName(TkUtils.getFileName(activityContext, uri));
        mUploadManager.uploadFile(uploadItem, uri,new AvatarUploadCallback(this));
    }

    /**
     * Static with a weak reference so a pending upload does not keep a closed activity alive; if
     * the activity is gone, both callbacks return without touching the UI.
     */
    private static class AvatarUploadCallback extends UploadManager.SuccessCallback {
        private WeakReference<TapatalkAccountSettingsActivity> activityRef;
        AvatarUploadCallback(TapatalkAccountSettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFail(UploadManager.FailType type, String errorStr) {
            if (activityRef == null || null == activityRef.get()) {
                return;
            }
            activityRef.get().activityContext.progressDialog.dismiss();
            StringUtils.showToast(activityRef.get().activityContext, activityRef.get().activityContext.getResources().getString(R.string.upload_failed) + " - " + errorStr);
        }
        @Override
        public void onSuccessText(String result) {
            if (activityRef == null || null == activityRef.get()) {
                return;
            }
            // The returned text is stored as the new avatar before the row is refreshed, so the
            // adapter reads the new value.
            UserProfile.getInstance(activityRef.get().activityContext).setAvatar(result);
            TapatalkAccountSettingsActivity settingsActivity = activityRef.get();
            settingsActivity.progressDialog.dismiss();
            StringUtils.showShortToast(settingsActivity.activityContext.getString(R.string.avatar_upload_success));
            settingsActivity.adapter.notifyItemChanged(
                    settingsActivity.adapter.getData().indexOf("profile_picture"));
            // Tells other screens that the user profile changed.
            ForumUtils.postEvent(new EventMessage("com.tapatalk.kontrolkalemicomforum|update_user_profile"));
        }
    }

    public void showUpgradeDialog() {
        // A dialog cannot be shown on a finishing activity, so the prompt is skipped.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(activityContext.getString(R.string.username_tip));
        builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activityContext, PurchaseVipActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 11);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // Outside taps do not dismiss the prompt; the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only an OK result for this request ends the screen, handing result code 62057 to the
            // caller of start().
            case 10001:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                setResult(62057);
                finish();
                break;
            case 1000:
                // The gallery result code is not checked; an Image under "image" alone decides
                // whether an upload starts.
                if (data != null
                        && data.getSerializableExtra("image") != null) {
                    Image images = (Image) data.getSerializableExtra("image");
                    uploadAvatar(Uri.fromFile(new File(images.getPath())));
                }
                break;
            case 1001:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The camera photo at the cache path goes through TkUtils.insertRotatedImage,
                // whose returned string becomes the Uri; on IOException the Uri stays null and
                // uploadAvatar returns early.
                File file = new File(CacheManager.getCameraImagePath(this));
                Uri uri = null;
                try {
                    uri = Uri.parse(TkUtils.insertRotatedImage(this,file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadAvatar(uri);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2, a denial of the first permission shows PermissionDialog; otherwise
        // the picker reopens, including when grantResults is empty, and showAvatarPicker checks
        // the permission again and returns if it is still missing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionDialog(this, 2).show();
            } else {
                showAvatarPicker();
            }
        }
    }
}
