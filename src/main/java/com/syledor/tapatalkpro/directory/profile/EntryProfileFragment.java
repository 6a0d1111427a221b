/*
 * Builds and drives the account screen: a RecyclerView whose rows are chosen from the current
 * session state, with clicks routed to other screens, dialogs and an avatar upload.
 * refreshItemList derives a flat list of row types and copies it into the adapter. It runs once
 * the adapter exists in onActivityCreated, again on every resume, after a successful avatar upload
 * and on matching events. A click on either header row opens the image picker after a camera
 * permission check. The camera or gallery result comes back through onActivityResult, becomes a
 * Uri and is uploaded while a shared progress dialog is shown. The upload callback holds the
 * fragment weakly, closes that dialog and stores the returned avatar URL before refreshing.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EmailDialogs;
import app.dialog.ForumDialogs;
import app.dialog.JoinLauncher;

import com.syledor.tapatalkpro.action.directory.ProboardsForumCreator;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyActiveActivity;
import com.syledor.tapatalkpro.activity.directory.ics.MyHistoryActivity;
import com.syledor.tapatalkpro.activity.vip.PurchaseVipActivity;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.settings.AdvanceSettingActivity;
import com.syledor.tapatalkpro.settings.SettingsActivity;
import com.syledor.tapatalkpro.settings.TapatalkAccountSettingsActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.ImagePickerBuilder;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.uploadservice.UploadManager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EntryProfileFragment extends BaseFragment {
    /**
     * Set by newInstance, or taken from getActivity in onActivityCreated if still null; the cast
     * means the host must be an AccountEntryActivity.
     */
    AccountEntryActivity activity = null;

    private RecyclerView recyclerView = null;

    /**
     * Row models rebuilt from scratch by refreshItemList; their contents are copied into the
     * adapter's own list rather than handed over.
     */
    private ArrayList<EntryProfileItem> items = new ArrayList<>();
    private EntryProfileAdapter adapter;
    private CustomizeLinearLayoutManager layoutManager;

    private BroadcastReceiver receiver;

    /**
     * Created lazily by showProgressDialog and reused; the upload callback cancels it on both
     * success and failure.
     */
    ProgressDialog progressDialog;

    /**
     * Session state that decides which set of rows refreshItemList builds.
     */
    private enum SignInfoTag {
        NORMAL, SILENT_TID, UNCONFIRMED_EMAIL
    }

    /**
     * Runs after onCreateView, so recyclerView is already found; the adapter gets a callback
     * object holding this fragment so it can reach back into it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null)
            activity = (AccountEntryActivity) getActivity();
        layoutManager = new CustomizeLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        EntryProfileFragmentCallback quickAccessCallback = new EntryProfileFragmentCallback(this);
        adapter = new EntryProfileAdapter(activity, quickAccessCallback);
        recyclerView.setAdapter(adapter);
        // First real fill: before this point adapter is null, so refreshItemList only rebuilds
        // items without notifying anything.
        refreshItemList();
    }

    public void refreshItemList() {
        UserSession session = UserSession.getInstance();

        // Signed out and signed in as a silent user both get the short SILENT_TID layout; a full
        // user whose email is confirmed or whose confirmation was skipped gets NORMAL, and any
        // other full user gets UNCONFIRMED_EMAIL.
        SignInfoTag signInfoTag;
        if (!session.isLoggedIn()
                || (session.isLoggedIn() && session.isSilentUser())) {
            signInfoTag = SignInfoTag.SILENT_TID;
        } else if (session.isEmailConfirmed() || session.isEmailConfirmSkipped()) {
            signInfoTag = SignInfoTag.NORMAL;
        } else {
            signInfoTag = SignInfoTag.UNCONFIRMED_EMAIL;
        }

        ArrayList<EntryProfileItem.ItemType> entryList = new ArrayList<>();
        // Full layout: a header row, then entries separated by inner dividers, with outer dividers
        // around sections. Example: a NORMAL non-VIP user with the follow list and tell-friends
        // both shown gets 2 header rows, 2 follow rows, 2 space rows, 12 rows for posts through
        // settings, 2 each for Vip, ConnectUs, TellFriends and SignOut, plus the version row, 27
        // in all.
        if (signInfoTag != SignInfoTag.SILENT_TID) {
            // An unconfirmed user's header is the UnConfirmEmail row instead of Profile;
            // handleItemClick treats both alike.
            entryList.add(signInfoTag == SignInfoTag.UNCONFIRMED_EMAIL
                    ? EntryProfileItem.ItemType.UnConfirmEmail : EntryProfileItem.ItemType.Profile);
            entryList.add(EntryProfileItem.ItemType.DividerOuter);
            // The follow list is left out when the theme setting hides it, and always for an
            // unconfirmed email.
            if (!ThemeSettings.isFollowListHidden(activity) && signInfoTag != SignInfoTag.UNCONFIRMED_EMAIL) {
                entryList.add(EntryProfileItem.ItemType.FollowList);
                entryList.add(EntryProfileItem.ItemType.DividerOuter);
            }
            entryList.add(EntryProfileItem.ItemType.Space);
            entryList.add(EntryProfileItem.ItemType.DividerOuter);
            entryList.add(EntryProfileItem.ItemType.MyPosts);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.MyHistory);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.MyResourse);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.Groups);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.MyAccount);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.Setting);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            // If vip, hide the vip entry
            if (!session.isVip()) {
                entryList.add(EntryProfileItem.ItemType.Vip);
                entryList.add(EntryProfileItem.ItemType.DividerInner);
            }
            entryList.add(EntryProfileItem.ItemType.ConnectUs);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            if (!StringUtils.isTellFriendsHidden(activity)){
                entryList.add(EntryProfileItem.ItemType.TellFriends);
                entryList.add(EntryProfileItem.ItemType.DividerInner);
            }

            entryList.add(EntryProfileItem.ItemType.SignOut);
            entryList.add(EntryProfileItem.ItemType.DividerOuter);
        } else {
            // Short layout for a signed-out or silent session: the card, a spacer, then only the
            // settings and contact entries, 7 rows before the version row.
            entryList.add(EntryProfileItem.ItemType.SilentTidCard);
            entryList.add(EntryProfileItem.ItemType.DividerOuter);
            entryList.add(EntryProfileItem.ItemType.MiddleSpace);
            entryList.add(EntryProfileItem.ItemType.DividerOuter);
            entryList.add(EntryProfileItem.ItemType.Setting);
            entryList.add(EntryProfileItem.ItemType.DividerInner);
            entryList.add(EntryProfileItem.ItemType.ConnectUs);
        }

        // Every layout ends with the version row, so the list is never empty.
        entryList.add(EntryProfileItem.ItemType.AppVersion);

        items.clear();
        for (EntryProfileItem.ItemType itemType : entryList) {
            items.add(new EntryProfileItem(itemType));
        }
        // adapter is null until onActivityCreated; when present, its list is created if missing,
        // replaced in place and fully redrawn, because row counts differ between layouts.
        if (adapter != null) {
            if (adapter.items == null) {
                adapter.items = new ArrayList<>();
            }
            if (adapter.items.size() > 0) {
                adapter.items.clear();
            }
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passing the activity here sets it before onActivityCreated; a fragment created without this
     * factory falls back to getActivity there.
     */
    public static EntryProfileFragment newInstance(AccountEntryActivity activity) {
        EntryProfileFragment fragment = new EntryProfileFragment();
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Static with a weak reference so a pending upload does not keep the fragment alive; once the
     * fragment is collected, both results are dropped.
     */
    private static class ProfileUploadCallback extends UploadManager.SuccessCallback {
        private WeakReference<EntryProfileFragment> fragmentRef;

        ProfileUploadCallback(EntryProfileFragment fragment, EntryProfileFragmentCallback callback) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccessText(String responseText) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                EntryProfileFragment fragment = fragmentRef.get();
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.cancel();
                }
                // The response text is taken as the new avatar URL; the refresh rebuilds the rows
                // so the header can show it.
                UserProfile.getInstance(fragment.activity).setAvatarUrl(responseText);
                fragment.refreshItemList();
            }
        }

        @Override
        public void onFail(UploadManager.FailType failType, String content) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                EntryProfileFragment fragment = fragmentRef.get();
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.cancel();
                }
                // The detail from the upload manager is appended to the localized failure text
                // after a dash.
                StringUtils.showToast(fragment.activity,
                        fragment.getResources().getString(R.string.upload_failed) + " - " + content);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 reports how many follows and followers changed on the launched screen: the
        // stored count is lowered by the first and raised by the second, e.g. 10 - 2 + 3 = 11,
        // then rows are redrawn without rebuilding the list.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && adapter != null) {
               // Both extras default to 0 when absent, leaving the count unchanged.
               int follonumber = data.getIntExtra("tag_follow_count", 0);
               int follernumber = data.getIntExtra("tag_follower_count", 0);
                UserProfile currentUser = UserProfile.getInstance(activity);
                currentUser.setFollowCount(currentUser.getFollowCount() - follonumber + follernumber);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000) {
            if (data == null || data.getSerializableExtra("image") == null) return;
            Image image = (Image) data.getSerializableExtra("image");
            File file = new File(image.getPath());
            Uri uri = Uri.fromFile(file);

            uploadAvatar(uri);
        } else if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK) return;
            File f = new File(CacheManager.getCameraPhotoPath(activity));
            Uri uri = null;

            try {
                // The string returned by insertRotatedImage is parsed as the Uri to upload; if it
                // throws, uri stays null and uploadAvatar returns at once.
                uri = Uri.parse(TkUtils.insertRotatedImage(activity, f));
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadAvatar(uri);
        }
    }

    private void uploadAvatar(Uri uri) {
        // Returns on a null uri, so callers need no check of their own; otherwise the spinner is
        // shown before the upload starts, and ProfileUploadCallback closes it.
        if (uri == null) return;
        showProgressDialog();
        UploadManager uploadManager = new UploadManager(activity, null);
        UploadItem uploadItem = new UploadItem();
        uploadItem.setFileName(TkUtils.getFileName(activity, uri));
        uploadManager.uploadFile(uploadItem, uri, new ProfileUploadCallback(this, null));
    }

    /**
     * when change up and down the screen, need to set the padding for the content layout
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Re-reads the margin for the new configuration, since the dimension resource can
            // differ between orientations.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_layout, container, false);
        // recyclerView is only looked up here; onActivityCreated relies on it already being set.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.profile_listview);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            try {
                getActivity().unregisterReceiver(receiver);
            }
            catch (Exception e){
                e.printStackTrace();
            }
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        // Email, profile and home-screen updates rebuild the rows because the layout can change; a
        // follow update only redraws the existing rows.
        if ("com.tapatalk.kontrolkalemicomforum|update_email".equals(eventMessage.getAction())
                || "update_tk_home_me_screen".equals(eventMessage.getAction())
                || "com.tapatalk.kontrolkalemicomforum|update_user_profile".equals(eventMessage.getAction())) {
            refreshItemList();
        } else if ("com.tapatalk.kontrolkalemicomforum|update_follow_user".equals(eventMessage.getAction())) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        //do nothing now
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2, a denied first permission shows the explanation dialog; a grant or
        // an empty result calls showImagePicker again, which rechecks the permission.
        if (2 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionDialog(activity, 2).show();
                return;
            }
            showImagePicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume so session changes made on other screens, such as signing in or
        // buying VIP, show up.
        refreshItemList();
    }

    private void showProgressDialog() {
        try {
            // Built once and reused by later uploads; the message is fixed at creation.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getResources()
                        .getString(R.string.tapatalkid_progressbar));
            }
            // Nothing to do if it is already visible; a finishing activity cannot show a dialog,
            // and any exception is swallowed so the caller's upload still starts.
            if (progressDialog.isShowing()) return;
            if (!activity.isFinishing()) {
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    final void showImagePicker(){
        // Returns if the permission check fails; onRequestPermissionsResult calls this method
        // again after a grant.
        if (!StringUtils.checkCameraPermission(activity, this)) return;
        ImagePickerBuilder imagePickerBuilder = new ImagePickerBuilder(activity, 1);
        // These codes must match the branches in onActivityResult: 1001 for the camera, 1000 for
        // the gallery.
        imagePickerBuilder.setCameraRequestCode(1001);
        imagePickerBuilder.setGalleryRequestCode(1000);
        imagePickerBuilder.setActions(new String[]{
                "action_camera_photo",
                "action_gallery"
        });
        imagePickerBuilder.show();
    }


    /**
     * Maps a clicked row to its action by type; types with no case, such as dividers, spaces, the
     * version row and the follow list, do nothing.
     */
    void handleItemClick(EntryProfileItem item) {
        switch (item.getType()) {
            case UnConfirmEmail:
            // Both header rows change the avatar.
            case Profile: {
                showImagePicker();
                break;
            }
            case ConnectUs: {
                ForumDialogs.sendFeedbackEmail(activity,
                        "Tapatalk Feedback (Contact Us) ", "", null);
                break;
            }
            case Setting: {
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("channel", "settings");
                startActivityForResult(intent, 10);
                break;
            }
            case FeedSetting: {
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.putExtra("channel", "feed_settings");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 10);
                break;
            }
            case PushSetting: {
                Intent intent = new Intent(activity, AdvanceSettingActivity.class);
                intent.putExtra("channel", "tapatalk_push_settings");
                startActivity(intent);
                break;
            }
            case Vip: {
                // Stops if promptConfirmEmailIfNeeded returns true; otherwise a silent user is
                // sent to sign-up instead of the purchase screen.
                if (EmailDialogs.promptConfirmEmailIfNeeded(getActivity())) return;
                if (UserSession.getInstance().isSilentUser()) {
                    JoinLauncher launcher = new JoinLauncher(
                            activity, "data_from_entry_profile");
                    launcher.openJoin();
                } else {
                    Intent intent = new Intent(activity, PurchaseVipActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 11);
                }
                break;
            }
            case SignOut: {
                AlertDialog.Builder builder;
                // A silent user gets three buttons: save profile, sign out anyway, or cancel; a
                // full user gets a plain yes/no confirmation.
                if (UserSession.getInstance().isSilentUser()) {
                    builder = new AlertDialog.Builder(activity)
                            .setTitle(R.string.logout_tapatalkId)
                            .setMessage(R.string.slient_user_sign_out_dialog_message)
                            .setPositiveButton(R.string.save_profile, new LoginDialogListener(this))
                            .setNegativeButton(R.string.ics_slidingmenu_signout, new LogoutDialogListener(this))
                            .setNeutralButton(R.string.cancel, null);
                } else {
                    builder = new AlertDialog.Builder(activity)
                            .setTitle(R.string.logout_tapatalkId)
                            .setMessage(R.string.tapatalk_id_sign_out)
                            .setNegativeButton(R.string.button_no, null)
                            .setPositiveButton(R.string.yes,
                                    new EntryProfileDismissListener(this));

                }
                builder.create().show();
                break;
            }
            case SilentTid: {
                TapatalkTracker.getInstance().sendEvent("Profile_Private View: Sign In");
                ObJoinActivity.startJoin(activity, "data_from_entry_profile", null);
                break;
            }
            case CreateProboardForum: {
                // The spinner is shown before the creation request starts, and its listener
                // receives this fragment.
                showProgressDialog();
                ProboardsForumCreator creator = new ProboardsForumCreator(activity);
                creator.createProboardsForum(new EntryProfileUrlListener(this));
                break;
            }
            case EditProfile:
                TapatalkTracker.getInstance().sendEvent("Profile_Private View: Edit Profile");
                UserProfile.openEditProfile(activity);
                break;
            case MyAccount: {
                TapatalkAccountSettingsActivity.start(activity, 101);
            }
            break;
            case TellFriends: {
                activity.openTellFriends();
            }
            break;
            case Groups: {
                activity.showGroups();
                break;
            }
            // The posts list; the history, and the photos and attachments, are pages of one screen.
            case MyPosts:
                startActivity(new Intent(activity, MyActiveActivity.class));
                break;
            case MyHistory:
            case MyResourse: {
                Intent intent = new Intent(activity, MyHistoryActivity.class);
                // tag_page picks the page: 0 for MyHistory, 1 for MyResourse.
                intent.putExtra("tag_page", item.getType() == EntryProfileItem.ItemType.MyHistory ? 0 : 1);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
