/*
 * Runs the second step of group creation. It shows a header with the group name, logo and cover,
 * then a color row and a member settings row, and sends a ForumCreator request when done is
 * tapped. onCreate builds the list and wires row taps to SettingsActionHandler; its logo and cover
 * taps open an ImagePickerBuilder, whose results come back through onActivityResult into
 * uploadImage. Shared upload flags keep the done button disabled while an upload runs. The header
 * item's logoPath and coverPath carry first the local uri, then the uploaded url, into the
 * request.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.syledor.tapatalkpro.action.directory.ForumCreator;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingManager;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.ui.ImagePickerBuilder;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.uploadservice.UploadPreparer;
import com.syledor.tools.uploadservice.UploadSpec;
import com.syledor.tools.uploadservice.UploadRequestFactory;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewGroupSettingsActivity extends ForumToolbarActivity {
    Activity settingsActivity;
    LoadingDialog progressDialog;
    private Toolbar settingsToolbar;
    private View progressLayout;
    private RecyclerView recyclerView;
    private ObNextBtnView nextButton;
    private TextView termsText;
    private GroupSettingsAdapter settingsAdapter;
    private ForumCreator createForumAction;
    /**
     * Rows for GroupSettingsAdapter: the header item first, then the marker strings color and
     * settings. Every notifyItemChanged(0) here counts on the header staying at position 0.
     */
    private ArrayList settingsItems = new ArrayList();
    /**
     * Header row model. The done tap copies its logoPath and coverPath into the request, so these
     * hold a local uri during an upload and the thumb url after it.
     */
    private GroupSettingsAdapter.HeaderItem groupSettings;
    private String groupName;
    private String groupId;
    /**
     * Null until the first accepted done tap; an upload that finishes later can still write its
     * url into it.
     */
    private ForumCreator.ForumCreateRequest createForumRequest;
    private boolean needApproval;
    private boolean onlyMember;
    /**
     * Thumb urls from the last finished logo and cover uploads.
     */
    private String logoUrl;
    private String coverUrl;
    private String color;
    private UploadPreparer uploadService;
    /**
     * Upload-in-progress flags. uploadImage sets one, the upload's onCompleted clears it, and
     * updateNextButtonState disables done while either is true.
     */
    private boolean isCoverUploading = false;
    private boolean isLogoUploading = false;
    private ImagePickerBuilder coverColorPicker;
    private ImagePickerBuilder logoColorPicker;
    /**
     * True after a logo tap and false after a cover tap; onRequestPermissionsResult uses it to
     * choose which picker to show again.
     */
    private boolean isCoverPicking = true;
    /**
     * Set by the remove actions. While set, a finished upload writes no url into
     * createForumRequest.
     */
    private volatile boolean isCoverRemoved = false;
    private volatile boolean isLogoRemoved = false;

    /**
     * What the settings rows report: the header's logo and cover taps, the chosen color and the two
     * member checkboxes. GroupSettingsAdapter casts its actions to this.
     */
    interface SettingsActionHandler extends GroupSettingsAdapter.GroupSettingsActions {
        void onIconClick();

        void onCoverClick();

        void onColorChanged(String color);

        void onMemberOnlyChanged(boolean onlyMember);

        void onMemberApproveChanged(boolean needApproval);
    }

    /**
     * The done tap that sends the create request; CreateGroupSubscriber reaches this screen through
     * groupActivity.
     */
    abstract class CreateGroupHandler implements Action1<Void> {
        final NewGroupSettingsActivity groupActivity = NewGroupSettingsActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_style_lay);
        // Registered with OnboardingManager, whose finishAll is called in onCreateGroupFailed.
        OnboardingManager.getInstance().register(this);
        settingsActivity = this;
        settingsToolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        setupToolbar(settingsToolbar);
        getSupportActionBar().setTitle(R.string.group_setting);

        progressLayout = findViewById(R.id.ob_choose_progress_layout);
        recyclerView = (RecyclerView) findViewById(R.id.ob_choose_recyclerview);
        nextButton = (ObNextBtnView) findViewById(R.id.ob_choose_next_btn);
        termsText = (TextView) findViewById(R.id.terms_and_policy_tip_text);
        String termsLink = "<a href='https://www.examplegroups.example/terms_of_use'>Examplegroups " + getString(R.string.groups) + " " + getString(R.string.terms_of_use) + "</a>";
        String privacyLink = "<a href='https://www.examplegroups.example/privacy_policy?from=app'>" + getString(R.string.privacy_policy) + "</a>";
        // The two anchors are formatted into the tip string and rendered with Html.fromHtml;
        // LinkMovementMethod makes them tappable.
        String termsAndPolicy = getString(R.string.create_group_terms_and_policy_tip_tip, termsLink, privacyLink);
        termsText.setText(Html.fromHtml(termsAndPolicy));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Nothing loads on this screen, so the progress layout is hidden and the list shown at
        // once.
        progressLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        uploadService = new UploadPreparer(settingsActivity, UploadPreparer.UploadOptions.create());

        // Extras put by start(); getStringExtra returns null for either one when it is absent.
        groupName = getIntent().getStringExtra("create_group_name");
        groupId = getIntent().getStringExtra("create_group_id");
        groupSettings = new GroupSettingsAdapter.HeaderItem(groupName);
        settingsItems.add(groupSettings);
        settingsItems.add("color");
        settingsItems.add("settings");

        // Each row callback sends a step-2 tracking event. The color and checkbox callbacks only
        // store the value that the done tap reads later.
        GroupSettingsAdapter.GroupSettingsActions actions = new SettingsActionHandler() {
            @Override
            public void onColorChanged(String color) {
                TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Color");
                NewGroupSettingsActivity.this.color = color;
            }

            @Override
            public void onMemberApproveChanged(boolean needApproval) {
                TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Approval");
                NewGroupSettingsActivity.this.needApproval = needApproval;
            }

            @Override
            public void onMemberOnlyChanged(boolean onlyMember) {
                TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "OnlyMember");
                NewGroupSettingsActivity.this.onlyMember = onlyMember;
            }

            @Override
            public void onCoverClick() {
                TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Cover");
                isCoverPicking = false;
                // The picker asks for permission only while image permission is missing.
                ImagePickerBuilder.Condition condition = new ImagePickerBuilder.Condition() {
                    @Override
                    public boolean shouldRequestPermission() {
                        return !StringUtils.hasImagePermission(settingsActivity);
                    }
                };
                ImagePickerBuilder.Callback callback = new ImagePickerBuilder.Callback() {
                    @Override
                    public void onSelected() {
                        // Removing the cover blanks coverPath, so the done tap sends an empty
                        // cover. It also sets isCoverRemoved, so an upload still running cannot
                        // put its url into the request.
                        isCoverRemoved = true;
                        groupSettings.coverPath = "";
                        settingsAdapter.notifyItemChanged(0);
                    }
                };
                // Rebuilt on every tap so its actions fit the current cover: the remove action is
                // offered only when coverPath is non-empty. Camera results return as 1011 and
                // gallery results as 1021.
                coverColorPicker = new ImagePickerBuilder(settingsActivity, 1);
                coverColorPicker.setCameraRequestCode(1011);
                coverColorPicker.setGalleryRequestCode(1021);
                if (StringUtils.isEmpty((CharSequence) groupSettings.coverPath)) {
                    coverColorPicker.setActions(new String[]{"action_camera_photo", "action_gallery"});
                    coverColorPicker.setCondition("action_camera_photo", condition);
                    coverColorPicker.setCondition("action_gallery", condition);
                    coverColorPicker.setCondition("action_gallery", condition);
                } else {
                    coverColorPicker.setActions(new String[]{"action_camera_photo", "action_gallery", "action_remove_cover"});
                    coverColorPicker.setCondition("action_camera_photo", condition);
                    coverColorPicker.setCondition("action_gallery", condition);
                    coverColorPicker.setCondition("action_gallery", condition);
                    coverColorPicker.setCallback("action_remove_cover", callback);
                }
                coverColorPicker.show();
            }

            @Override
            public void onIconClick() {
                TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Logo");
                isCoverPicking = true;
                ImagePickerBuilder.Condition condition = new ImagePickerBuilder.Condition() {
                    @Override
                    public boolean shouldRequestPermission() {
                        return !StringUtils.hasImagePermission(settingsActivity);
                    }
                };
                ImagePickerBuilder.Callback callback = new ImagePickerBuilder.Callback() {
                    @Override
                    public void onSelected() {
                        // Logo removal mirrors cover removal, using logoPath and isLogoRemoved.
                        isLogoRemoved = true;
                        groupSettings.logoPath = "";
                        settingsAdapter.notifyItemChanged(0);
                    }
                };
                // Built like the cover picker but with codes 1012 and 1022. onActivityResult
                // passes these to uploadImage with isCover true, so the picked image lands in
                // logoPath.
                logoColorPicker = new ImagePickerBuilder(settingsActivity, 1);
                logoColorPicker.setCameraRequestCode(1012);
                logoColorPicker.setGalleryRequestCode(1022);
                if (StringUtils.isEmpty((CharSequence) groupSettings.logoPath)) {
                    logoColorPicker.setActions(new String[]{"action_camera_photo", "action_gallery"});
                    logoColorPicker.setCondition("action_camera_photo", condition);
                    logoColorPicker.setCondition("action_gallery", condition);
                } else {
                    logoColorPicker.setActions(new String[]{"action_camera_photo", "action_gallery", "action_remove_logo"});
                    logoColorPicker.setCondition("action_camera_photo", condition);
                    logoColorPicker.setCondition("action_gallery", condition);
                    logoColorPicker.setCallback("action_remove_logo", callback);
                }
                logoColorPicker.show();
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        settingsAdapter = new GroupSettingsAdapter(settingsActivity, settingsItems, actions);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(settingsAdapter);

        createForumAction = new ForumCreator(this);
        progressDialog = new LoadingDialog(settingsActivity, R.string.creating_forum);
        // Taps within two seconds of an accepted tap are dropped, and the subscription is bound to
        // this activity's lifecycle.
        RxView.clicks(nextButton).throttleFirst(2L, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(new CreateGroupHandler() {
                    @Override
                    public void call(Void aVoid) {
                        TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Done");
                        progressDialog.show();
                        // Paths are read from the header at tap time, so they hold whatever the
                        // upload callbacks last left there: a thumb url, an empty string or a
                        // local uri.
                        createForumRequest = new ForumCreator.ForumCreateRequest(groupName, groupId, needApproval, onlyMember);
                        createForumRequest.color = color;
                        createForumRequest.logoUrl = groupSettings.logoPath;
                        createForumRequest.coverUrl = groupSettings.coverPath;
                        // Creation runs on an io thread and reports on the main thread to
                        // CreateGroupSubscriber. That subscriber gets this handler and, through
                        // its groupActivity field, this screen.
                        createForumAction.createForum(createForumRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(new CreateGroupSubscriber(this));
                    }
                });
    }

    /**
     * Done is enabled only when neither upload flag is set.
     */
    private void updateNextButtonState() {
        nextButton.setEnabled(!isCoverUploading && !isLogoUploading);
    }

    /**
     * Tracks the step-1 next tap, then opens this screen with the name and id extras that onCreate
     * reads.
     */
    public static void start(Activity activity, String groupName, String groupId) {
        TapatalkTracker.getInstance().sendKeyValue("Create Group Step1 Click", "Type", "Next");
        Intent intent = new Intent(activity, NewGroupSettingsActivity.class);
        intent.putExtra("create_group_name", groupName);
        intent.putExtra("create_group_id", groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results: 1011 from the cover picker, 1012 from the logo picker. The photo is read
        // from the camera cache path and reinserted rotated, and the returned string is parsed as
        // the uri to upload. An IOException leaves uri null, which shows the upload-failed toast.
        if (1011 == requestCode || 1012 == requestCode) {
            // A cancelled camera returns without touching the header.
            if (resultCode != Activity.RESULT_OK) return;
            File cropIconFile = new File(CacheManager.getCameraImagePath(settingsActivity));
            Uri uri = null;
            try {
                String url = TkUtils.insertRotatedImage(settingsActivity, cropIconFile);
                uri = Uri.parse(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (uri != null) {
                uploadImage(uri, requestCode == 1012);
            } else {
                StringUtils.showToast(settingsActivity, getString(R.string.NewPostAdapter_upload_fail));
            }
            this.isLogoRemoved = false;
        } else if (1021 == requestCode || 1022 == requestCode) {
            if (data == null || data.getSerializableExtra("image") == null) {
                return;
            }
            Image image = (Image) data.getSerializableExtra("image");
            String path = image.getPath();
            // The Image's file path becomes a file uri for the upload.
            uploadImage(Uri.fromFile(new File(path)), requestCode == 1022);
            this.isCoverRemoved = false;
        }
    }

    /**
     * Shows the local uri in the header at once, marks the upload busy and starts it. isCover true
     * writes the logo fields and false the cover fields. For example, a gallery pick with code
     * 1022 arrives with isCover true, so logoPath shows the file uri and isCoverUploading disables
     * done.
     */
    private void uploadImage(final Uri uri, final boolean isCover) {
        if (isCover) {
            groupSettings.logoPath = String.valueOf(uri);
            isCoverUploading = true;
        } else {
            groupSettings.coverPath = String.valueOf(uri);
            isLogoUploading = true;
        }
        // Refreshes the header so the picked image shows before the upload ends.
        settingsAdapter.notifyItemChanged(0);
        updateNextButtonState();

        HashMap<String, String> params = UploadRequestFactory.getCommonParams(this);
        // Logo and cover uploads both send the common params plus type set to cover.
        params.put("type", "cover");
        UploadSpec.Builder builder = new UploadSpec.Builder();
        builder.setFieldName("https://apis.examplegroups.example/api/file/upload");
        builder.setHeaders(params);
        builder.setFilePath("file");
        builder.setRemoteUrl(TkUtils.getFileName(settingsActivity, uri));
        builder.setCompress(false);
        builder.setMimeType("share_url");
        UploadSpec request = builder.build();
        // Results are delivered on the main thread, and the subscription ends with this activity's
        // lifecycle.
        uploadService.prepareUpload(request, uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        if (isCover) {
                            isCoverUploading = false;
                        } else {
                            isLogoUploading = false;
                        }
                        updateNextButtonState();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An upload that ends in an error clears its preview path, says so and
                        // clears its busy flag, as a failed or finished one does.
                        if (isCover) {
                            groupSettings.logoPath = "";
                        } else {
                            groupSettings.coverPath = "";
                        }
                        settingsAdapter.notifyDataSetChanged();
                        StringUtils.showToast(settingsActivity, getString(R.string.NewPostAdapter_upload_fail));
                        onCompleted();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Only successful results are acted on here. A finished one records the
                        // thumb url; an unfinished one clears the preview and shows
                        // result.getUrl() as an error.
                        UploadPreparer.UploadResult result = (UploadPreparer.UploadResult) o;
                        if (result.isSuccess()) {
                            if (result.isFinished()) {
                                if (isCover) {
                                    // For example, a logo picked as a file uri that finishes
                                    // uploading replaces logoPath only if logoPath still equals
                                    // that uri. A second pick or a removal in between leaves the
                                    // newer value.
                                    logoUrl = result.getThumbUrl();
                                    // The header's path now holds the uploaded url, unless the
                                    // logo was removed or picked again since.
                                    if (String.valueOf(uri).equals(groupSettings.logoPath)) {
                                        groupSettings.logoPath = logoUrl;
                                    }
                                    // After done has been tapped, the url is also written into the
                                    // existing request unless the logo was removed.
                                    if (createForumRequest != null && !isLogoRemoved) {
                                        createForumRequest.logoUrl = logoUrl;
                                    }
                                } else {
                                    coverUrl = result.getThumbUrl();
                                    // Same guard as for the logo: a newer pick or removal of the
                                    // cover is kept.
                                    if (String.valueOf(uri).equals(groupSettings.coverPath)) {
                                        groupSettings.coverPath = coverUrl;
                                    }
                                    if (createForumRequest != null && !isCoverRemoved) {
                                        createForumRequest.coverUrl = coverUrl;
                                    }
                                }
                            } else {
                                if (isCover) {
                                    groupSettings.logoPath = "";
                                } else {
                                    groupSettings.coverPath = "";
                                }
                                // notifyDataSetChanged redraws every row, not just the header.
                                settingsAdapter.notifyDataSetChanged();
                                StringUtils.showErrorMessage(settingsActivity, result.getUrl());
                            }
                        }
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // getDimension reads the margin for the new configuration, and it is applied again as
            // horizontal padding on the list.
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the home button is tracked; every item still goes to the superclass.
            TapatalkTracker.getInstance().sendKeyValue("Create Group Step2 Click", "Type", "Back");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission request 2: a first result other than granted (0) shows PermissionDialog. If
        // image permission is held afterwards, the picker chosen by isCoverPicking is shown again.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] != 0) {
                new PermissionDialog(this, 2).show();
            }
            if (StringUtils.hasImagePermission(settingsActivity)) {
                if (isCoverPicking) {
                    // isCoverPicking true comes from a logo tap, so the logo picker is shown.
                    logoColorPicker.show();
                } else {
                    coverColorPicker.show();
                }
            }
        }
    }

    // Returns to the home tab, stores the group and tells the forum list to refresh.
    final void onCreateGroupFailed() {
        Intent intent = new Intent(settingsActivity, AccountEntryActivity.class);
        PreferenceUtil.saveTab(settingsActivity, "tab_home");
        // CLEAR_TOP removes the activities above AccountEntryActivity if it is already in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(settingsActivity, "create failed", Toast.LENGTH_SHORT).show();
        // The group is saved through CreateForumHelper before the onboarding screens are finished.
        CreateForumHelper.saveCreatedForum(settingsActivity, new CreateForumHelper.CreateForum(groupName, groupId));
        OnboardingManager.getInstance().finishAll();

        // The forum-list update event carries a forum_list key mapped to null, and a second event
        // marks the end of creation.
        EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|update_forum_list");
        HashMap messageMap = eventMessage.getData();
        messageMap.put("forum_list", null);
        ForumUtils.postEvent(eventMessage);
        ForumUtils.postEvent(new EventMessage("com.tapatalk.kontrolkalemicomforum|end_create_forum"));
    }
}
