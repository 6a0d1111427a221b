/*
 * Lets a user edit a group forum's settings (logo, cover photo, colour, name, description and
 * welcome message) and delete the forum. onCreate registers each option view in optionViews and
 * starts an asynchronous settings load. A click on an option is routed by view id to the image
 * picker, the colour picker or a text-edit dialog. optionType remembers the last clicked option,
 * so results that arrive later in onActivityResult or onRequestPermissionsResult know whether to
 * upload a logo or a cover. Each successful change is written back to the forum object, saved
 * through ForumManager.updateIfFavorite and broadcast as an EventMessage.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.account.ForumSettingsLoader;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.ImagePickerBuilder;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ForumUpdateOption;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ManageGroupActivity extends ForumToolbarActivity implements ForumUpdateOption.OnOptionItemClickListener {

    /**
     * The six option views that onCreate looks up, registers for clicks and stores in optionViews
     * under their own ids. The welcome-message check box is not in this list, so it never takes
     * part in onItemClick.
     */
    private static final int[] optionIds = {
            R.id.update_group_logo,
            R.id.update_group_cover_photo,
            R.id.update_group_primary_color,
            R.id.update_group_name,
            R.id.update_group_desc,
            R.id.update_group_welcome_message
    };

    /**
     * Built in onCreate once the status is known, and used for uploads, field updates and forum
     * removal. It is only non-null when getStatus() returned a value.
     */
    ForumSettingsUpdater groupService;
    View deleteView;
    View loadingView;
    CheckBox welcomeCheckBox;
    /**
     * Decides in onCreateOptionsMenu whether the delete menu item is added. It is false unless
     * something assigns it.
     */
    boolean canDelete;
    /**
     * Set on every option click through getOptionType. It outlives the click, so it still
     * identifies the target when a camera or gallery result or a permission result comes back
     * later. 0 means logo and 1 means cover.
     */
    private int optionType;
    /**
     * Keyed by the ids in optionIds, so lookups such as optionViews.get(R.id.update_group_logo)
     * find the view that onCreate registered.
     */
    SparseArray<ForumUpdateOption> optionViews = new SparseArray<>();

    // Hides the loading view and fills every option with the forum's current values.
    void onForumSettingsLoaded() {
        loadingView.setVisibility(View.GONE);
        for (int i = 0; i < optionViews.size(); i++) {
            ForumUpdateOption option = optionViews.valueAt(i);
            // Each option gets the matching forum value. The colour option differs: its swatch
            // comes from the theme's current forum colour rather than from the stored string.
            switch (option.getId()) {
                case R.id.update_group_cover_photo:
                    option.setIcon(getForum().getHeaderImgUrl());
                    break;
                case R.id.update_group_desc:
                    option.setDescription(getForum().getDescription());
                    break;
                case R.id.update_group_logo:
                    option.setIcon(getForum().getIconUrl());
                    break;
                case R.id.update_group_name:
                    option.setDescription(getForum().getName());
                    break;
                case R.id.update_group_primary_color:
                    option.setIconBackgroundColor(ThemeManager.getInstance().getForumColor(this));
                    // The stored colour text is shown only when it is non-empty. Otherwise the
                    // option keeps whatever description its layout gave it.
                    if (StringUtils.notEmpty(getStatus().tapatalkForum.getColor())) {
                        option.setDescription(getStatus().tapatalkForum.getColor());
                    }
                    break;
                case R.id.update_group_welcome_message:
                    option.setDescription(getForum().getWelcomeMessage());
                    break;
                default:
                    break;
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage_group);
        View toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // Without a status there is no forum to edit, so the activity closes at once and none of
        // the fields below are set.
        if (getStatus() != null) {
            loadingView = findViewById(R.id.loading);
            for (int id : optionIds) {
                ForumUpdateOption view = findViewById(id);
                // Every option reports to this activity's onItemClick, which tells them apart by
                // view id.
                view.setOnOptionItemClick(this);
                optionViews.put(id, view);
            }

            deleteView = findViewById(R.id.delete_group);
            // The delete button starts with the theme's plain button background. A successful
            // colour change later replaces it with the themed background.
            deleteView.setBackground(ThemeManager.getInstance().getButtonBackground(this, false));
            deleteView.setOnClickListener(new ManageGroupClickListener(this));

            welcomeCheckBox = findViewById(R.id.update_welcome_message_enable);
            welcomeCheckBox.setChecked(getForum().enableWelcomeMessage());
            // The box is checked before the listener is attached, so setting the stored value does
            // not fire the listener.
            welcomeCheckBox.setOnCheckedChangeListener(new WelcomeMessageToggleListener(this));

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.manage_group));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            groupService = new ForumSettingsUpdater(this, getStatus());
            // The settings load runs on the io scheduler and delivers on the main thread.
            // bindToLifecycle ties the subscription to this activity's lifecycle. The result is
            // handed to ForumSettingsSubscriber.
            new ForumSettingsLoader(this)
                    .loadSettings(getStatus().getForumId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new ForumSettingsSubscriber(this));
        } else {
            finish();
        }
    }

    @Override public void onItemClick(ForumUpdateOption option) {
        int id = option.getId();
        // optionType is saved before branching, because the image branches finish asynchronously
        // and use it only when onActivityResult runs.
        optionType = getOptionType(option);
        if (id == R.id.update_group_logo) {
            showImagePicker(true);
        } else if (id == R.id.update_group_cover_photo) {
            showImagePicker(false);
        } else if (id == R.id.update_group_primary_color) {
            showColorPicker(option);
        } else {
            // Name, description and welcome message share this path. The dialog is prefilled with
            // the option's current description, and the cursor is placed at the end of the text.
            final EditText editText = new EditText(this);
            editText.setText(option.getDescription());
            editText.setSelection(editText.getText().toString().length());
            // The 180dp cap stops a long description from pushing the dialog buttons off screen.
            editText.setMaxHeight(androidx.core.app.AppHelpers.dpToPx(this, 180.0F));
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.addView(editText);
            int parentDimen = androidx.core.app.AppHelpers.dpToPx(this, 20.0F);
            // FrameLayout.addView gives the child FrameLayout.LayoutParams, so this check normally
            // passes and the 20dp side margins are applied.
            if (editText.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.setMarginStart(parentDimen);
                layoutParams.setMarginEnd(parentDimen);
                editText.setLayoutParams(layoutParams);
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(option.getTitle());
            builder.setView(frameLayout);
            // The OK button hands the option and the edited text to EditForumClickListener. Cancel
            // only dismisses.
            builder.setPositiveButton(R.string.ok, new EditForumClickListener(this, option, editText));
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
            builder.show();
        }
    }

    /**
     * Shows the delete confirmation dialog; it is called from onOptionsItemSelected for menu item
     * 0. Nothing is sent to the server until the positive button is pressed.
     */
    final void styleToolbar() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_group);
        builder.setPositiveButton(R.string.delete_reason_dialog_title, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                groupService.removeForum(new ForumSettingsUpdater.ForumRemoveCallback() {
                    // Nothing happens when success is false. When the server asks for
                    // confirmation, a second dialog is shown. Otherwise the screen closes,
                    // listeners are told the forum is gone, and the forum is removed from local
                    // storage.
                    @Override public void onRemoved(boolean success, boolean confirm, String reason) {
                        if (success) {
                            if (confirm) {
                                showDeleteConfirmDialog();
                            } else {
                                ManageGroupActivity.this.finish();
                                ForumUtils.notifyForumRemoved(getStatus().getId());
                                new ForumManager().removeForum(ManageGroupActivity.this, getForum());
                            }
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {}
        });
        builder.show();
    }

    /**
     * Second step used when removal needs confirmation. OK closes the screen and sends the removal
     * notice, but unlike the direct path it does not call ForumManager.removeForum.
     */
    private void showDeleteConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_group);
        builder.setMessage(R.string.delete_group_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                ForumUtils.notifyForumRemoved(getStatus().getId());
            }
        });
        builder.show();
    }

    /**
     * Opens this screen for a forum, passing its id under the "tapatalk_forum_id" extra.
     */
    public static void start(Activity activity, Integer fid) {
        Intent intent = new Intent(activity, ManageGroupActivity.class);
        intent.putExtra("tapatalk_forum_id", fid);
        activity.startActivity(intent);
    }

    /**
     * A null uri comes from a failed camera image conversion in onActivityResult and is reported
     * as an upload failure. Only types 0 (logo) and 1 (cover) upload anything; every other type is
     * ignored without a message.
     */
    private void uploadImage(Uri uri, int type) {
        if (uri == null) {
            StringUtils.showToast(this, getString(R.string.NewPostAdapter_upload_fail));
            return;
        }

        if (type == 0 || type == 1) {
            groupService.uploadForumImage(uri, ForumSettingsUpdater.ImageUploadParams.of(type), new ForumSettingsUpdater.ResultCallback() {
                @Override
                public void onResult(boolean b, String s) {
                    // On success, s is the uploaded image's URL. It is shown in the matching
                    // option, stored on the forum, saved for favourites and broadcast with the
                    // forum id. On failure, s is shown as the error text.
                    if (b) {
                        // Example: type 0 refreshes update_group_logo and posts
                        // "update_forum_icon"; type 1 refreshes update_group_cover_photo and posts
                        // "update_forum_background".
                        int viewId = (type == 0) ? R.id.update_group_logo : R.id.update_group_cover_photo;
                        optionViews.get(viewId).loadIcon(s, true);
                        if (type == 0) {
                            getForum().setIconUrl(s);
                            new ForumManager().updateIfFavorite(ManageGroupActivity.this, getForum());
                            int fid = ManageGroupActivity.this.forumStatus.getId();
                            EventMessage e = new EventMessage("update_forum_icon");
                            e.getParams().put("forumid", fid);
                            e.getParams().put("param_forum_update_content", s);
                            ForumUtils.postEvent(e);
                        } else {
                            getForum().setHeaderImgUrl(s);
                            new ForumManager().updateIfFavorite(ManageGroupActivity.this, getForum());
                            int fid = ManageGroupActivity.this.forumStatus.getId();
                            EventMessage e = new EventMessage("update_forum_background");
                            e.getParams().put("forumid", fid);
                            e.getParams().put("param_forum_update_content", s);
                            ForumUtils.postEvent(e);
                        }
                    } else {
                        StringUtils.showToast(ManageGroupActivity.this, s);
                    }
                }
            });
        }
    }

    /**
     * Maps an option's view id to the type code used by uploads and update requests: logo 0, cover
     * 1, colour 2, name 3, description 4, welcome message 5, welcome check box 6. An unknown id
     * falls back to 0, the same code as the logo.
     */
    int getOptionType(ForumUpdateOption option) {
        switch (option.getId()) {
            case R.id.update_group_logo:
                return 0;
            case R.id.update_group_cover_photo:
                return 1;
            case R.id.update_group_primary_color:
                return 2;
            case R.id.update_group_name:
                return 3;
            case R.id.update_group_desc:
                return 4;
            case R.id.update_group_welcome_message:
                return 5;
            case R.id.update_welcome_message_enable:
                return 6;
            default:
                return 0;
        }
    }

    private void showColorPicker(final ForumUpdateOption option) {
        // The picked colour is shown in the swatch at once, before the server replies. On success
        // it is set again and the forum stores the colour string the server returned.
        ColorPickerDialog dialog = new ColorPickerDialog(this, new ColorPickerDialog.ColorPickerCallback() {
            @Override public void onColorPicked(final Integer integer, final String color) {
                option.setIconBackgroundColor(integer);
                // getOptionType(option) gives 2 here, so the request carries the colour field
                // together with the picked colour string.
                groupService.updateForumField(ForumSettingsUpdater.UpdateRequest.create(getOptionType(option), color),
                        new ForumSettingsUpdater.ResultCallback() {
                            @Override public void onResult(boolean b, String s) {
                                if (b) {
                                    option.setIconBackgroundColor(integer);
                                    getForum().setColor(s);
                                    deleteView.setBackground(ThemeManager.getInstance().getThemedButtonBackground(ManageGroupActivity.this));
                                    new ForumManager().updateIfFavorite(ManageGroupActivity.this, getForum());
                                    int fid = getForumId();
                                    EventMessage e = new EventMessage("update_color");
                                    e.getParams().put("forumid", fid);
                                    // The event carries the colour string picked in the dialog,
                                    // while the stored colour and the description use the server's
                                    // reply s.
                                    e.getParams().put("param_forum_color", color);
                                    ForumUtils.postEvent(e);
                                    option.setDescription(s);
                                } else {
                                    // On failure the swatch returns to the theme's forum colour,
                                    // which undoes the early preview.
                                    option.setIconBackgroundColor(ThemeManager.getInstance().getForumColor(ManageGroupActivity.this));
                                    StringUtils.showToast(ManageGroupActivity.this, s);
                                }
                            }
                        });
            }

            @Override public void onColorChosen(int i, Integer integer, String s) {}
        });
        dialog.showColorPicker(ThemeManager.getInstance().getPickerColor(this), true);
    }

    /**
     * Returns without showing anything when storage permission is missing. When permission result
     * code 2 comes back granted, onRequestPermissionsResult calls this again using optionType.
     */
    private void showImagePicker(boolean forLogo) {
        // Check if local storage permission are granted
        if (!StringUtils.checkStoragePermission(this)) return;

        ImagePickerBuilder.ActionCallback removeLogo = new ImagePickerBuilder.ActionCallback() {
            @Override public void onAction() {
                removeImage(true);
            }
        };
        ImagePickerBuilder.ActionCallback removeCover = new ImagePickerBuilder.ActionCallback() {
            @Override public void onAction() {
                removeImage(false);
            }
        };

        ImagePickerBuilder pickerBuilder = new ImagePickerBuilder(this, 1);
        // These request codes come back to onActivityResult, which sends 1012 to the camera branch
        // and 1022 to the gallery branch.
        pickerBuilder.setCameraRequestCode(1012);
        pickerBuilder.setGalleryRequestCode(1022);
        if (forLogo) {
            // The remove-logo action is offered only when the forum has a non-default icon URL.
            // The remove-cover action below needs only a non-empty header URL.
            if (StringUtils.notEmpty(getStatus().tapatalkForum.getIconUrl()) && !getStatus().tapatalkForum.isDefaultIcon()) {
                pickerBuilder.setActions(new String[]{"action_camera_photo", "action_gallery", "action_remove_logo"});
                pickerBuilder.setActionCallback("action_remove_logo", removeLogo);
            } else {
                pickerBuilder.setActions(new String[]{"action_camera_photo", "action_gallery"});
            }
        } else {
            if (StringUtils.notEmpty(getStatus().tapatalkForum.getHeaderImgUrl())) {
                pickerBuilder.setActions(new String[]{"action_camera_photo", "action_gallery", "action_remove_cover"});
                pickerBuilder.setActionCallback("action_remove_cover", removeCover);
            } else {
                pickerBuilder.setActions(new String[]{"action_camera_photo", "action_gallery"});
            }
        }

        pickerBuilder.show();
    }

    /**
     * Uses the directory ForumSettingsUpdater, not the groupService field, and passes the forum id
     * as a string. The loading dialog appears on subscribe and is closed by either onCompleted or
     * onError.
     */
    public void removeImage(final boolean isLogo) {
        final LoadingDialog loadingDialog = new LoadingDialog(this, R.string.tapatalkid_progressbar);
        com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater updater = new com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater(this);
        Observable observable = isLogo ? updater.removeLogo(getStatus().getId() + "")
                : updater.removeCover(getStatus().getId() + "");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        loadingDialog.show();
                    }
                }).compose(bindToLifecycle())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        StringUtils.showToast(ManageGroupActivity.this, getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(Object o) {
                        ApiResponse response = (ApiResponse) o;
                        // A null response is treated as a network error. A response that is not OK
                        // shows the server's description instead.
                        if (null != response) {
                            if (response.isStatusOk()) {
                                if (isLogo) {
                                    // After a successful removal, the forum's URL is cleared and
                                    // the option icon is reloaded empty, so the picker's next
                                    // opening no longer offers the remove action.
                                    getStatus().tapatalkForum.setIconUrl("");
                                    optionViews.get(R.id.update_group_logo).loadIcon("", true);
                                } else {
                                    getStatus().tapatalkForum.setHeaderImgUrl("");
                                    optionViews.get(R.id.update_group_cover_photo).loadIcon("", true);
                                }
                                new ForumManager().updateIfFavorite(ManageGroupActivity.this, getStatus().tapatalkForum);
                                StringUtils.showToastRes(ManageGroupActivity.this, R.string.removed);
                            } else {
                                StringUtils.showToast(ManageGroupActivity.this, response.getDescription());
                            }
                        } else {
                            StringUtils.showToast(ManageGroupActivity.this, getString(R.string.network_error));
                        }
                    }
                });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results read the photo from the fixed camera cache path and pass it through
        // TkUtils.insertRotatedImage. If that throws IOException, imageUri stays null and
        // uploadImage reports the failure.
        if (requestCode == 1011 || requestCode == 1012) {
            // A cancelled camera capture leaves no photo to upload, so it stops here.
            if (resultCode != Activity.RESULT_OK) return;
            File file = new File(CacheManager.getCameraImagePath(this));
            Uri imageUri = null;
            try {
                imageUri = Uri.parse(TkUtils.insertRotatedImage(this, file));
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadImage(imageUri, optionType);
        } else if (requestCode == 1021 || requestCode == 1022) {
            // Gallery results need both the data intent and its serialized "image" extra. If
            // either is missing, nothing is uploaded.
            if (data == null) return;
            if (data.getSerializableExtra("image") == null) return;
            Image image = (Image) data.getSerializableExtra("image");
            uploadImage(Uri.fromFile(new File(image.getPath())), optionType);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item gets id 0, and onOptionsItemSelected matches that id.
        if (canDelete) {
            menu.add(0, 0, 0, R.string.delete_group)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Item 0 opens the delete dialog. The item still goes to the superclass afterwards, as
        // every other item does.
        if (item.getItemId() == 0) {
            styleToolbar();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Only request code 2 is handled. A denied first result shows PermissionDialog. Any
            // other outcome, including an empty result array, reopens the picker for the logo when
            // optionType is 0 and for the cover otherwise.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionDialog(this, 2).show();
            } else {
                showImagePicker(optionType == 0);
            }
        }

    }
}
