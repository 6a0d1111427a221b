/*
 * Shows one user's profile in a list, either a forum member profile or a public profile, and hosts
 * the actions on it: follow, chat, ban, approve, ignore, block, report, avatar upload and account
 * settings. The fragment is built by newInstance or newPublicInstance, then onCreateView finds the
 * views and onActivityCreated reads the arguments, builds ProfileAdapter and calls loadProfile,
 * which fetches the forum status, user info and follow state, or the public profile,
 * asynchronously. The loaded beans are kept in forumUser, followBean and publicProfile, and
 * refreshViews and updateAdditionalInfo place them in the adapter's item list.
 * onPrepareOptionsMenu rebuilds the overflow menu from that loaded state and onOptionsItemSelected
 * dispatches its numeric ids. resetProfile clears everything and loads again after a lift ban, a
 * result with request code 500 or a matching login, refresh or guest event.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.dialog.ForumDialogs;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.UserProfileApi;
import com.syledor.tapatalkpro.api.UserSearchTask;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.account.UserService;
import com.syledor.tapatalkpro.api.follow.FollowNotifier;
import com.syledor.tapatalkpro.follow.FollowStatusChecker;
import com.syledor.tapatalkpro.callback.MemberListRepository;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.chat.api.ListenerBoolRequestHelper;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ics.slidingMenu.login.CustomRegisterField;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.SpaceItemDecoration;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.upload.UploadDialogs;
import com.syledor.tools.uploadservice.UploadManager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfileFragment extends BaseFragment {

    /**
     * Host activity, cast to BaseActivity in onActivityCreated; it is null before that, which is
     * what the null checks in the menu methods and setActionBarTitle guard against.
     */
    public BaseActivity activity;
    HashMap<String, Object> extras = new HashMap<>();
    /**
     * Forum user name and id from the arguments; when blank, getUserName and getUserId fall back
     * to the loaded forumUser.
     */
    String username, userId;
    String avatarUrl;
    /**
     * Forum state taken from a ProfilesActivity host and replaced when loadProfile or a refresh
     * event loads it; most forum actions dereference it without a null check.
     */
    protected ForumStatus forumStatus;
    /**
     * Read only for public profiles: when it is empty, updateAdditionalInfo adds the
     * no-additional-info row.
     */
    ArrayList<TapatalkForum> forumList = new ArrayList<>();
    ForumUser forumUser;
    /**
     * Follow state; follow, unfollow and the chat actions do nothing until it is loaded.
     */
    ProfilesCheckFollowBean followBean;
    PublicProfilesBean publicProfile;
    /**
     * Set in onActivityCreated when either the forum user id or the public user id matches the
     * signed-in user.
     */
    public boolean isOwnProfile = false;
    /**
     * Passed to BanUserActivity as isBan and, together with forumUser.isBan(), decides whether the
     * menu offers ban or lift ban.
     */
    private boolean isBanned = false;
    protected boolean isPublicProfile = false;
    private ProgressDialog progressDialog;
    /**
     * Read from the arguments and set to true once approveUser succeeds.
     */
    boolean isApproved = true;
    //public profile
    int tapatalkUserId;
    /**
     * Public user name, used as the action bar title before the public profile loads.
     */
    String tapatalkUsername;
    /**
     * Profile list, found in onCreateView; its adapter and layout manager are installed in
     * onActivityCreated.
     */
    private RecyclerView topicList;
    /**
     * Holds a mixed item list of profile beans and string placeholders that this fragment edits
     * directly before calling notifyDataSetChanged.
     */
    ProfileAdapter adapter;
    TapaTalkLoading loadingView;
    private ActionBar actionBar;
    private TapatalkForum forum;
    private String blockDisplayName;

    ForumManager helper = new ForumManager();
    /**
     * Current chat user, read at the end of onActivityCreated.
     */
    BUser chatUser;
    boolean flag = false;

    BUserConnection userConnection;

    // Adds or removes the "no additional info" placeholder depending on what has been loaded
    void updateAdditionalInfo() {
        if (isPublicProfile) {
            // refreshViews is called whenever followBean is not in the list; it inserts
            // publicProfile at index 0 if it is missing.
            if (!adapter.getItems().contains(followBean)) {
                refreshViews();
            }
            if (forumList.size() <= 0) {
                adapter.getItems().add("profile_no_additional");
            } else if (adapter.getItems().contains("profile_no_additional")) {
                adapter.getItems().remove("profile_no_additional");
            }
        } else {
            if (!adapter.getItems().contains(forumUser)) {
                refreshViews();
            }
            // Checked first so this branch never adds the placeholder twice; it is only added when
            // forumUser is loaded and has an empty custom field.
            if (!adapter.getItems().contains("profile_no_additional")) {
                if (forumUser != null && StringUtils.isEmpty(forumUser.getCustomField())) {
                    adapter.getItems().add("profile_no_additional");
                }
            }
            // Three or more items mean real content sits beside the profile row; e.g. [forumUser,
            // "profile_no_additional", row] has size 3, so the placeholder is removed again.
            if (adapter.getItems().contains("profile_no_additional") && adapter.getItems().size() >= 3) {
                adapter.getItems().remove("profile_no_additional");
            }
        }
        // A single notify after all edits redraws the list for both branches.
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirms approval of forumUser's account, so forumUser must be loaded because its name fills
     * the message; the positive button hands off to ApproveAccountListener.
     */
    void showApproveDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.approve_account);
        builder.setMessage(activity.getString(R.string.approve_msg, forumUser.getName()));
        builder.setPositiveButton(R.string.ForumMenuAdapter_topic_menu_approve, new ApproveAccountListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Broadcasts a follow change as an event carrying userid and isfollow params, for any
     * subscriber of that event name.
     */
    void setFollowUser(String followUid, boolean isFollow) {
        EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|follow_user");
        eventMessage.getParams().put("userid", followUid);
        eventMessage.getParams().put("isfollow", isFollow);
        ForumUtils.postEvent(eventMessage);
    }

    /**
     * Opens the public avatar full screen with a zoom transition; an empty avatar URL does
     * nothing.
     */
    void showPublicAvatar() {
        if (!StringUtils.isEmpty(publicProfile.getAvatar())) {
            Intent intent = new Intent(activity, ImageViewFullScreenActivity.class);
            intent.putExtra("tag_string_avatar", publicProfile.getAvatar());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }

    // Own profile: offer avatar upload; other profiles: show the avatar full screen
    void onAvatarClick() {
        // Own profile means logged in with the same forum user id, compared ignoring case; nothing
        // happens if avatar upload is unsupported or hasUploadPermission returns false.
        if (forumStatus.isLogin() && forumStatus.getUserId().equalsIgnoreCase(userId)) {
            if (forumStatus.isSupportUploadAvatar() && StringUtils.hasUploadPermission(activity, this)) {
                UploadDialogs.buildCameraGalleryDialogWithForum(activity, this, forumStatus, new RemoveAvatarCallback(this)).show();
            }
        } else {
            // Icon URL precedence: the loaded forumUser icon, then the avatar_url argument, else
            // empty, which opens nothing.
            String iconUrl;
            if (forumUser != null && !StringUtils.isEmpty(forumUser.getIconUrl())) {
                iconUrl = forumUser.getIconUrl();
            } else if (!StringUtils.isEmpty(avatarUrl)) {
                iconUrl = avatarUrl;
            } else {
                iconUrl = "";
            }
            if (!StringUtils.isEmpty(iconUrl)) {
                Intent intent = new Intent(activity, ImageViewFullScreenActivity.class);
                intent.putExtra("tag_string_avatar", iconUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
    }

    /**
     * Sends the unfollow request and then opens the profile screen again without waiting for the
     * callback: the app profile when followBean.isTid(), otherwise the forum profile. Nothing
     * happens unless both forumStatus and followBean are loaded.
     */
    void unfollowUser() {
        if (forumStatus != null && followBean != null) {
            new FollowRequester(activity, forumStatus)
                    .unfollowUser(forumStatus.getForumId(), userId, followBean.getTarget_au_id(), new ProfileUnsubscribeCallback(this));
            if (followBean.isTid()) {
                AppHelpers.openAppProfile(activity, StringUtils.toUserId(getUserId()), getUserName());
            } else {
                AppHelpers.openForumProfile(activity, forumStatus, StringUtils.toUserId(userId), getUserName());
            }
        }
    }

    /**
     * Follows by forum id, user id and the target id from followBean, passing the signed-in user's
     * id and display name; FollowNotifier is only called for non-tid follows where the forum
     * profile is enabled.
     */
    void followUser() {
        if (forumStatus != null && followBean != null) {
            new FollowManager(activity, forumStatus)
                    .followUserByIds(forumStatus.getForumId(), userId, followBean.getTarget_au_id(), getUserName(),
                            StringUtils.toUserId(forumStatus.getUserId()),
                            forumStatus.tapatalkForum.getDisplayNameOrUsername(), false, new ProfileSubscribeCallback(this));
            if (!followBean.isTid() && followBean.isForumProfileEnable()) {
                FollowNotifier.notifyFollowed(activity, forumStatus, userId, getUserName());
            }
        }
    }

    /**
     * Logged-in users get a conversation when the forum supports them (type 2), otherwise a
     * private message (type 3) if PMs are enabled, else only a toast. Logged-out users go straight
     * to startChat when canChat allows it. Nothing happens while followBean is null.
     */
    void onChatClick() {
        if (forumStatus.isLogin()) {
            if (followBean != null) {
                if (AppHelpers.canChat(followBean)) {
                    // onChatAvailable runs when canChat is true, and the type selection below
                    // still follows.
                    StringUtils.onChatAvailable();
                }
                int type;
                if (forumStatus.isSupportConversation()) {
                    type = 2;
                } else {
                    if (!forumStatus.isPmEnable()) {
                        StringUtils.showPmDisabledToast(activity, forumStatus);
                        return;
                    }
                    type = 3;
                }
                showChatOptions(type);
            }
        } else if (followBean != null && AppHelpers.canChat(followBean)) {
            startChat();
        }
    }

    /**
     * Forum profiles first load the forum status on an io thread and, back on the main thread,
     * start two requests with it: user info for ProfileUserSubscriber and the follow check for
     * FollowStatusCallback. Public profiles issue one public-profile request instead. The adapter
     * listeners are set right away, before any result arrives.
     */
    private void loadProfile(){
        if (!isPublicProfile) {
            // The subscription is composed with the activity's bindToLifecycle, tying it to the
            // activity's lifecycle.
            ForumStatusManager.getInstance().loadForumStatus(activity, forum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(activity.bindToLifecycle()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    forumStatus = (ForumStatus) o;
                    new UserService(activity, forumStatus).getUserInfo(username, userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ProfileUserSubscriber(ProfileFragment.this));
                    new FollowStatusChecker(activity).checkFollow(forumStatus, userId, 1, 1, new FollowStatusCallback(ProfileFragment.this));

                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the spinner is hidden and a non-empty error message is toasted;
                    // the list stays empty.
                    loadingView.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        StringUtils.showToast(activity, e.getMessage());
                    }
                }
            });
        }
        else {
            new UserProfileApi(activity).requestPublicProfile(tapatalkUserId, new ProfileLoadCallback(this));
        }
        adapter.setClickListener(new FollowClickListener(this));
        adapter.setActionListener(new ProfileActionCallback(this));
        adapter.setForumListener(new ForumClickListener(this));
    }

    /**
     * Requests a public profile by an explicit id, sharing ProfileLoadCallback with loadProfile.
     */
    void loadPublicProfile(int id) {
        new UserProfileApi(activity).requestPublicProfile(id, new ProfileLoadCallback(this));
    }

    /**
     * Runs after onCreateView, so topicList and loadingView already exist; reads the arguments
     * written by newInstance or newPublicInstance and starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();

        // Only a ProfilesActivity host supplies a ready ForumStatus; otherwise it stays null until
        // loadProfile loads it.
        if (activity instanceof ProfilesActivity) {
            forumStatus = ((ProfilesActivity) activity).getStatus();
        }
        Bundle args = getArguments();
        if (args != null) {
            forum = (TapatalkForum) args.getSerializable("tapatalkforum");
            username = args.getString("username");
            userId = args.getString("userId");
            avatarUrl = args.getString("avatar_url");
            // Example: userId "42" with a forumStatus whose user id is 42 marks the profile as the
            // user's own.
            if(!StringUtils.isEmpty(userId) && forumStatus != null)
                if(userId.equals(String.valueOf(forumStatus.getUserId())))
                    isOwnProfile = true;
            tapatalkUsername = args.getString("tapatalk_username");
            // getInt returns 0 when the key is absent, as with forum profiles built by
            // newInstance.
            tapatalkUserId = args.getInt("tapatalk_userId");
            isPublicProfile = args.getBoolean("is_public_profile");
            if(tapatalkUserId == UserSession.getInstance().getUserId()){
                isOwnProfile = true;
            }
            // getBoolean returns false when the key is absent, as with public instances, which set
            // no approval flag.
            isApproved = args.getBoolean("is_approved");
        }

        actionBar = activity.getSupportActionBar();
        // The title uses the public name for public profiles and the forum name otherwise.
        String title = isPublicProfile ? tapatalkUsername : username;
        setActionBarTitle(title);
        loadingView.setVisibility(View.VISIBLE);

        // Must be created before loadProfile, which attaches listeners to it; forumStatus may
        // still be null at this point.
        adapter = new ProfileAdapter(this, forumStatus);
        CustomizeLinearLayoutManager layoutManager = new CustomizeLinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        topicList.setLayoutManager(layoutManager);
        topicList.setAdapter(adapter);
        // Rows where isLastUserInfo is true get no spacing above or below.
        topicList.addItemDecoration(new SpaceItemDecoration(new SpaceItemDecoration.SpaceRule() {
            @Override
            public boolean hasNoSpaceAbove(int position) {
                return adapter.isLastUserInfo(position);
            }

            @Override
            public boolean hasNoSpaceBelow(int position) {
                return adapter.isLastUserInfo(position);
            }
        }));
        // Shared with UploadResultCallback, which shows and dismisses it around an avatar upload.
        progressDialog = new ProgressDialog(activity);
        loadProfile();
        chatUser = ChatManager.getInstance().getCurrentUser();
    }

    /**
     * Dispatches the ids added in onPrepareOptionsMenu; cases that end with break rather than
     * return still reach super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (activity != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    activity.finish();
                    break;
                // The ban screen gets the user name, forum id and current ban flag under request
                // code 500, the code handleImageResult answers with resetProfile.
                case 54:
                    Intent intent = new Intent(activity, BanUserActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                    intent.putExtra("isBan", isBanned);
                    activity.startActivityForResult(intent, 500);
                    return true;
                case 55:
                    showLiftBanDialog();
                    return true;
                // Approve (59) and activate (60) both go through approveUser with approve set to
                // true.
                case 59:
                case 60:
                    approveUser(forumUser, true);
                    break;
                // Ids 0, 1 and 2 pass that same number as the mode to
                // ManagePasswordAndEmailActivity.
                case 0:
                    ManagePasswordAndEmailActivity.start(activity, forumStatus.tapatalkForum, 0);
                    return true;
                case 1:
                    ManagePasswordAndEmailActivity.start(activity, forumStatus.tapatalkForum, 1);
                    return true;
                case 2:
                    ManagePasswordAndEmailActivity.start(activity, forumStatus.tapatalkForum, 2);
                    return true;
                case 4:
                    TapatalkTracker.getInstance().trackEvent("edit_forum_profile");
                    // Item 4 is only added when forumUser has non-empty editFields, and the menu
                    // is rebuilt when a reload clears it, so forumUser is loaded here.
                    ArrayList<CustomRegisterField> editFields = forumUser.editFields;
                    ProfileEditFragment f = new ProfileEditFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("customFields", editFields);
                    f.setArguments(args);
                    ((ProfilesActivity) activity).showFragment(f);
                    break;
                // Composes a message to forumUser: a conversation when the forum supports them,
                // otherwise a private message.
                case 1060:
                    UserBean userBean = new UserBean();
                    userBean.setForumUsername(forumUser.getName());
                    userBean.setForumAvatarUrl(forumUser.getIconUrl());

                    if (forumStatus.isSupportConversation()){
                        CreateMessageActivity.startConversation(activity, forumStatus.getId(), userBean, null);
                    } else {
                        CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), userBean, null);
                    }
                    return true;
                // Toggles ignore, sending 0 for a user who is currently ignored and 1 otherwise.
                // Both onError handlers are empty, so a failed request leaves forumUser, the
                // ignored list and the menu as they were.
                case 57:
                    final UserService userService = new UserService(activity, forumStatus);
                    Observable<UserService.IgnoreUserResult> ignoreUserObservable;
                    Subscriber<UserService.IgnoreUserResult> ignoreUserSubscriber;
                    if (forumUser.isIgnoreUser()) {
                        ignoreUserObservable = userService.ignoreUser(userId, 0)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(this.<UserService.IgnoreUserResult>bindToLifecycle());
                        ignoreUserSubscriber = new Subscriber<UserService.IgnoreUserResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(UserService.IgnoreUserResult ignoreUserResult) {
                                // Un-ignore success clears the flag and removes the id from the
                                // forum's ignored list; the redraw, optional message toast and
                                // menu rebuild run on failure too.
                                if (ignoreUserResult.success) {
                                    forumUser.setIgnoreUser(false);
                                    if (forumStatus.getIgnoredUidList().contains(userId)) {
                                        forumStatus.getIgnoredUidList().remove(userId);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                if (!StringUtils.isEmpty(ignoreUserResult.message)){
                                    StringUtils.showToast(activity, ignoreUserResult.message);
                                }
                                // invalidateOptionsMenu makes the item label switch between ignore
                                // and unignore on the next onPrepareOptionsMenu.
                                activity.invalidateOptionsMenu();
                            }
                        };
                    } else {
                        ignoreUserObservable = userService.ignoreUser(userId, 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(this.<UserService.IgnoreUserResult>bindToLifecycle());
                        ignoreUserSubscriber = new Subscriber<UserService.IgnoreUserResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(UserService.IgnoreUserResult ignoreUserResult) {
                                if (ignoreUserResult.success) {
                                    // Ignore success sets the flag, adds userId to the ignored
                                    // list and toasts a formatted success message; failure toasts
                                    // the server message instead.
                                    forumUser.setIgnoreUser(true);
                                    forumStatus.getIgnoredUidList().add(userId);
                                    String userIgnoreSuccessString = String.format(activity.getResources().getString(R.string.ignore_user_success), forumUser.getName());
                                    Toast.makeText(activity, userIgnoreSuccessString, Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                }
                                else {
                                    Toast.makeText(activity, ignoreUserResult.message, Toast.LENGTH_SHORT).show();
                                }
                                activity.invalidateOptionsMenu();
                            }
                        };
                    }
                    // The request only starts here, after the observable and subscriber for the
                    // current ignore state are chosen.
                    ignoreUserObservable.subscribe(ignoreUserSubscriber);
                    break;
                case 100006:
                case 100007:
                    // Returns false without a dialog while the public profile is not loaded.
                    if (publicProfile == null)
                        return false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The item id is checked again inside the click: block sends the id as
                            // is, unblock prefixes a minus, e.g. id 123 gives "123" or "-123".
                            if (100006 == item.getItemId()) {
                                String url = ServiceUrls.addStringSettingUrl(activity, "block", "" + tapatalkUserId);
                                ForumOpener.fetchRemote(activity, url, new ProfileBlockCallback(ProfileFragment.this));
                            } else {
                                String url = ServiceUrls.addStringSettingUrl(activity, "block", "-" + tapatalkUserId + "");
                                ForumOpener.fetchRemote(activity, url, new ProfileUnblockCallback(ProfileFragment.this));
                            }
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The title uses the public user name, or blockDisplayName when that name is
                    // empty, with the unblock string for 100007 and the block string for 100006.
                    String userName = 100007 == item.getItemId() ? (!StringUtils.isEmpty(publicProfile.getUserName()) ? activity.getString(R.string.chat_unblock_user, publicProfile.getUserName()) : activity.getString(R.string.chat_unblock_user, blockDisplayName)) : (!StringUtils.isEmpty(publicProfile.getUserName()) ? activity.getString(R.string.chat_block_user, publicProfile.getUserName()) : activity.getString(R.string.chat_block_user, blockDisplayName));
                    builder.setTitle(userName);
                    builder.create().show();
                    return true;
                // Report asks for confirmation, then sends the report URL for the public user id;
                // the item returns true even when publicProfile is null and no dialog is shown.
                case 100008:
                    if (publicProfile != null) {
                        AlertDialog.Builder bu = new AlertDialog.Builder(activity);
                        bu.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new ListenerBoolRequestHelper(activity)
                                        .checkListenerAction(ServiceUrls.reportUrl(activity, String.valueOf(tapatalkUserId), null), new ProfileReportToastCallback(ProfileFragment.this));
                            }
                        });
                        bu.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        bu.setTitle(activity.getString(R.string.chat_Report_user, publicProfile.getUserName()));
                        bu.create().show();

                    }
                    return true;

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item is added in group 0, so removing group 0 first stops items piling up across
     * repeated prepare calls.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.removeGroup(0);
        if (activity == null)
            return;
        else if (!isPublicProfile) {
            if (forumStatus == null) {
                return;
            }
            if (forumStatus.isNormalLoginUser()) {
                if (!userId.equalsIgnoreCase(forumStatus.getUserId())
                        && forumUser != null) {
                    // Admins see approve for unapproved and activate for inactive identities;
                    // other identities add nothing.
                    if ("admin".equals(forumStatus.getUserType())) {
                        MenuItem grantAsModMenu = null;
                        switch (forumUser.getUserIdentity()) {
                            case "unapproved":
                                grantAsModMenu = menu.add(0, 59, 0, activity.getString(R.string.ForumMenuAdapter_topic_menu_approve));
                                break;
                            case "inactive":
                                grantAsModMenu = menu.add(0, 60, 0, activity.getString(R.string.active));
                                break;
                        }
                        if (grantAsModMenu != null)
                            grantAsModMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                    // Ban is offered while neither forumUser nor isBanned marks the user as
                    // banned; otherwise lift ban appears only where isXF() or isTtg() is true.
                    if (forumUser.isCanBan()) {
                        if (!forumUser.isBan() && !isBanned) {
                            final MenuItem menuItem = menu.add(0, 54, 0,
                                    activity.getString(R.string.ban));
                            menuItem.setIcon(R.drawable.bubble_ban_dark);
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        } else if (forumStatus.isXF() || forumStatus.tapatalkForum.isTtg()){
                            final MenuItem menuItem = menu.add(0, 55, 0,
                                    activity.getString(R.string.profiles_lift_dialog_lift_ban));
                            menuItem.setIcon(R.drawable.bubble_unban_dark);
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        }
                    }

                    // ignore user
                    if (forumStatus.isSupportIgnoreUser()) {
                        // The label follows forumUser.isIgnoreUser(), so an ignored user shows the
                        // unignore text.
                        MenuItem uIgnoreUserItem = menu.add(0, 57, 0,
                                forumUser.isIgnoreUser() ? activity.getString(R.string.profile_unignore_user)
                                        : activity.getString(R.string.profile_ignore_user));
                        uIgnoreUserItem.setIcon(R.drawable.bubble_unban_dark);
                        uIgnoreUserItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else if (forumStatus.getCurrentUserName() != null && forumStatus.getCurrentUserName().equalsIgnoreCase(
                        username)) {
                    // Edit profile appears only when forumUser has at least one edit field, which
                    // the edit case relies on.
                    if (forumUser != null) {
                        ArrayList<CustomRegisterField> editFields = forumUser.editFields;
                        if (editFields != null && editFields.size() > 0) {
                            MenuItem editProfile = menu.add(0, 4, 0,
                                    activity.getString(R.string.edit_profile));
                            editProfile.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        }
                    }
                    // Order values 1 and 2 put reset password before change password; update email
                    // uses 3.
                    if (canChangePassword(forumStatus)) {
                        MenuItem resetPassword = menu.add(0, 2, 1,
                                activity.getString(R.string.tapatalk_resetpassword));
                        resetPassword.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        MenuItem changePassword = menu.add(0, 0, 2,
                                activity.getString(R.string.change_password));
                        changePassword.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                    // Example: a forum in neither stage always allows the email change; in stage 1
                    // or 2 it is allowed only when isHasBindTid() is false.
                    boolean canChangeEmail = (!forumStatus.isTtgStage2() && !forumStatus.isTtgStage1()) || !forumStatus.isHasBindTid();
                    if (canChangeEmail) {
                        MenuItem emailItem = menu.add(0,
                                1, 3,
                                activity.getString(R.string.update_email));
                        emailItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
            } else {
                // Other login types only offer update email, and only on the user's own profile.
                if (forumStatus.getCurrentUserName() != null && forumStatus.getCurrentUserName().equalsIgnoreCase(username)) {
                    // Example: SSO stage enabled, stage 1 and not bound gives !(true && (false ||
                    // false)), which is true, so the email item is added.
                    boolean canChangeEmail = !(forumStatus.isSsoStageEnable() && (!forumStatus.isTtgStage1() || forumStatus.isHasBindTid()));
                    if (canChangeEmail) {
                        MenuItem emailItem = menu.add(0,
                                1, 3,
                                activity.getString(R.string.update_email));
                        emailItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
            }
        } else {

            menu.removeGroup(0);
            // Login type 9 adds a ban entry with id 100009.
            if (UserSession.getInstance().getLoginType() == 9)
                menu.addSubMenu(0, 100009, 0, R.string.ban);
            // Stops before block and report when viewing one's own public profile, comparing the
            // ids as strings.
            if (String.valueOf(UserSession.getInstance().getUserId()).equals(String.valueOf(tapatalkUserId)))
                return;
            // Block or unblock, 100006 or 100007, is chosen from isBlocking() and only offered
            // once a named profile of another user is loaded.
            if (publicProfile != null && !StringUtils.isEmpty(publicProfile.getUserName()) && !publicProfile.getUserName().equals(UserSession.getInstance().getUserName())) {

                int blockId;
                int blockString;

                if (publicProfile.isBlocking()) {
                    blockId = 100007;
                    blockString = R.string.unblock_list;
                } else {
                    blockId = 100006;
                    blockString = R.string.block_list;
                }
                menu.addSubMenu(0, blockId, 0, blockString);
            }
            // Report is added for every public profile that is not the user's own.
            menu.addSubMenu(0, 100008, 0, R.string.report_dialog_title);
        }

    }

    /**
     * Needs the host activity, a loaded public profile and a non-zero public id; the user name
     * fills both name slots of the chat bean.
     */
    final void startChat(){
        if(activity != null && publicProfile != null && tapatalkUserId != 0){
            TapaTalkToChatBean tapaTalkToChatBean = new TapaTalkToChatBean(publicProfile.isPublicProfilesEnable(), publicProfile.getAvatar(), publicProfile.getUserName(), publicProfile.getUserName(), String.valueOf(tapatalkUserId), false);
            ChatManager.getInstance().openChatRoom(activity, tapaTalkToChatBean);
            TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Chat");
        }
    }

    /**
     * Hides the spinner and inserts the loaded bean at index 0 only if it is absent, so repeated
     * calls never duplicate it. The public branch sets the title from publicProfile and notifies;
     * the forum branch leaves the redraw to adapter.setProfileInfo with followBean, which may
     * still be null.
     */
    final void refreshViews() {
        loadingView.setVisibility(View.GONE);
        if (isPublicProfile) {
            if (publicProfile != null && !adapter.getItems().contains(publicProfile)) {
                adapter.getItems().add(0, publicProfile);
            }
            setActionBarTitle(publicProfile.getUserName());
            adapter.notifyDataSetChanged();
        } else {
            if (forumUser != null && !adapter.getItems().contains(forumUser)) {
                adapter.getItems().add(0, forumUser);
            }
            adapter.setProfileInfo(followBean);
        }
    }

    /**
     * Arguments for a forum member profile; the keys match those read in onActivityCreated, and
     * is_public_profile is left unset, so it reads false.
     */
    public static ProfileFragment newInstance(TapatalkForum forum, String username, String userId, String avatarUrl, boolean isApproved) {
        Bundle args = new Bundle();
        ProfileFragment f = new ProfileFragment();
        args.putSerializable("tapatalkforum", forum);
        args.putString("username", username);
        args.putString("userId", userId);
        args.putString("avatar_url", avatarUrl);
        args.putBoolean("is_approved", isApproved);
        f.setArguments(args);
        return f;
    }

    /**
     * Arguments for a public profile; only the name, id and public flag are set, so the forum
     * fields stay null.
     */
    public static ProfileFragment newPublicInstance(String tapatalkUserName, int userId){
        Bundle args = new Bundle();
        ProfileFragment f = new ProfileFragment();
        args.putString("tapatalk_username", tapatalkUserName);
        args.putInt("tapatalk_userId", userId);
        args.putBoolean("is_public_profile", true);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends the approval on an io thread. With a valid moderator login and an accepted request, an
     * approved user becomes a normal identity and isApproved is set; a rejected request opens a
     * moderator login dialog whose ApproveUserCallback retries. When isLoginMod() is false nothing
     * happens.
     */
    void approveUser(final ForumUser user, final boolean approve) {
        new MemberListRepository(activity, forumStatus)
            .approveUser(StringUtils.toUserId(getUserId()), user.getName(), true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle())
            .subscribe(new Action1<MemberListRepository.MemberResult>() {
                @Override
                public void call(MemberListRepository.MemberResult result) {
                    if (result.isLoginMod()) {
                        if (result.isResult()) {
                            if (approve) {
                                user.setUserIdentity("normal");
                                isApproved = true;
                            }
                            adapter.notifyDataSetChanged();
                            ForumUtils.notifyProfileUpdate();
                        } else {
                            ForumDialogs.loginModDialog(activity, forumStatus, new ApproveUserCallback(user, approve))
                                .show();
                        }
                    }
                }
            });
    }

    /**
     * Remembers the user and flag so the approval can be repeated after a moderator login.
     */
    private class ApproveUserCallback implements ModeratorActionCallback {
        private ForumUser user;
        private boolean approve;

        public ApproveUserCallback(ForumUser user, boolean approve) {
            this.user = user;
            this.approve = approve;
        }

        @Override
        public void onActionDone() {
            // Saves the forum's current cookies under a key built from its URL and user name,
            // written now and kept for 1,800,000 ms (30 minutes), before retrying approveUser.
            String cacheKey = CacheManager.getCookieCacheKey(activity,
                    forumStatus.tapatalkForum.getUrl(),
                    forumStatus.tapatalkForum.getUserNameOrDisplayName());
            ForumCookiesCache cookiesCache = new ForumCookiesCache();
            cookiesCache.writeTime = System.currentTimeMillis();
            cookiesCache.saveForTime = 1800000L;
            cookiesCache.cookies = forumStatus.cookies;
            CacheManager.saveCookies(cacheKey, cookiesCache);
            approveUser(user, approve);
        }
    }

    /**
     * False in stage 2; otherwise true for SSO logins or registered accounts, e.g. not stage 2
     * with isRegister() true gives true.
     */
    public static boolean canChangePassword(ForumStatus forumStatus) {
        return !forumStatus.isTtgStage2() && (forumStatus.isSsoLogin() || forumStatus.isRegister());
    }

    /**
     * forumUser is cleared so refreshViews re-adds the freshly loaded bean to the emptied list; the
     * list and the menu built from forumUser are redrawn until it loads again.
     */
    private void resetProfile() {
        forumUser = null;
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
        loadingView.setVisibility(View.VISIBLE);
        loadProfile();
    }

    /**
     * Requires forumUser to be loaded, and the display name falls back to username when forumUser
     * has none. Types 0 and 1 show a two-entry list where entry 0 opens chat and entry 1 starts a
     * conversation or a private message; types 2, 3 and 4 act at once, and any other value does
     * nothing.
     */
    final void showChatOptions(int type) {
        String chatName ;
        if(forumUser.getName() != null){
            chatName = forumUser.getName();
        }else {
            chatName = username;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.profiles_chat_select));

        int arrID = 0;
        DialogInterface.OnClickListener overlap = null;
        switch (type) {
            case 0:
                arrID = R.array.profile_chat_conversation_list;
                overlap = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0){
                            AppHelpers.openChat(activity, forumStatus, forumUser, followBean, username);
                        } else {
                            AppHelpers.startConversation(activity, chatName,
                                    forumUser.getIconUrl(), forumStatus);
                        }
                    }
                };
                break;
            case 1:
                arrID = R.array.profile_chat_pm_list;
                overlap = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0){
                            AppHelpers.openChat(activity, forumStatus, forumUser, followBean, username);
                        } else {
                            AppHelpers.startPrivateMessage(activity, forumStatus, chatName, forumUser.getIconUrl());
                        }
                    }
                };
                break;
            case 2:
                AppHelpers.startConversation(activity, chatName, forumUser.getIconUrl(), forumStatus);
                return;
            case 3:
                AppHelpers.startPrivateMessage(activity, forumStatus, chatName, forumUser.getIconUrl());
                return;
            case 4:
                AppHelpers.openChat(activity, forumStatus, forumUser, followBean, chatName);
                return;
            default:
                return;
        }

        builder.setItems(arrID, overlap);
        builder.create().show();
    }

    /**
     * On confirmation runs UserSearchTask with forumUser's id, then reloads the profile and posts
     * a profile update whatever the success flag.
     */
    final void showLiftBanDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.profiles_lift_dialog_title))
                .setMessage(activity.getResources()
                        .getString(R.string.profiles_lift_dialog_message))
                .setPositiveButton(
                        activity.getResources().getString(R.string.profiles_lift_dialog_lift_ban),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new UserSearchTask(activity, forumStatus, forumUser.getId())
                                        .execute(new UserSearchTask.ResultCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                resetProfile();
                                                ForumUtils.notifyProfileUpdate();
                                            }
                                        });
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Argument id first, then the loaded forumUser id, else an empty string rather than null.
     */
    final String getUserId() {
        if (!StringUtils.isEmpty(userId)) {
            return userId;
        } else if (forumUser != null) {
            return forumUser.getId();
        } else {
            return "";
        }
    }

    /**
     * Reports true while the public profile is not loaded.
     */
    public boolean isFollowing() {
        if (publicProfile != null) {
            return publicProfile.isFollowing();
        }
        return true;
    }

    /**
     * Argument name first, then the loaded forumUser name, else an empty string rather than null.
     */
    public String getUserName() {
        if (!StringUtils.isEmpty(username)) {
            return username;
        } else if (forumUser != null) {
            return forumUser.getName();
        } else {
            return "";
        }
    }

    /**
     * Only RESULT_OK is handled. Code 1000 turns the path of the Image extra into a file URI; code
     * 1001 inserts the camera cache file into the media store. Any exception leaves uri null,
     * which shows upload failed instead of uploading. Code 500 reloads the profile.
     */
    public void handleImageResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri uri = null;
                try {
                    if (requestCode == 1000) {
                        Image image;
                        image = (Image)imageReturnedIntent.getExtras().get("image");
                        if (image!=null) {
                            final File file = new File(image.getPath());
                            uri=Uri.fromFile(file);
                        }
                    } else if (requestCode == 1001) {
                        File fileCameraPhoto = new File(CacheManager.getCameraCachePath(activity));
                        // insertImage adds the file to the device media store and returns a
                        // content URI string, which is parsed here.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                fileCameraPhoto.getAbsolutePath(), null, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(requestCode ==1000 || requestCode == 1001) {
                    if (uri == null) {
                        StringUtils.showErrorMessage(activity, activity.getResources().getString(R.string.upload_failed));
                        return;
                    } else {
                        // The avatar is uploaded with a new UploadItem; UploadResultCallback
                        // drives the progress dialog and reloads the user info on success.
                        UploadManager manager = new UploadManager(activity , forumStatus);
                        UploadItem attachmentItem = new UploadItem();
                        manager.uploadAvatar(attachmentItem ,uri ,new UploadResultCallback(ProfileFragment.this));
                    }
                }
                // 500 is the request code used when opening BanUserActivity.
                if (requestCode == 500) {
                    resetProfile();
                }
                break;
        }
    }

    /**
     * Static with a weak reference so a pending upload does not keep the fragment alive; each
     * callback does nothing once the fragment has been collected.
     */
    private static class UploadResultCallback extends UploadManager.SuccessCallback {
        private WeakReference<ProfileFragment> profileRef;
        UploadResultCallback(ProfileFragment profileFragment) {
            this.profileRef = new WeakReference<>(profileFragment);
        }
        /**
         * Shows the shared progress dialog, which a touch outside cannot dismiss.
         */
        @Override
        public void onStart() {
            if (profileRef != null && profileRef.get() != null) {
                profileRef.get().progressDialog.setMessage(profileRef.get().activity
                        .getResources().getString(R.string.processing));
                profileRef.get().progressDialog.setCanceledOnTouchOutside(false);
                profileRef.get().progressDialog.show();
            }
        }

        @Override
        public void onFail(UploadManager.FailType failType, String text) {
            if (profileRef != null && profileRef.get() != null) {
                profileRef.get().progressDialog.dismiss();
                StringUtils.showErrorMessage(profileRef.get().activity, text);
            }
        }

        /**
         * Re-fetches user info for ProfileUpdateSubscriber, then closes the dialog without waiting
         * for that request.
         */
        @Override
        public void onSuccessText(String text) {
            if (profileRef != null && profileRef.get() != null) {
                new UserService(profileRef.get().activity, profileRef.get().forumStatus).getUserInfo(profileRef.get().username, profileRef.get().userId)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .compose(profileRef.get().<UserService.UserInfoResult>bindToLifecycle())
                        .subscribe(new ProfileUpdateSubscriber(profileRef.get()));
                profileRef.get().progressDialog.dismiss();
            }
        }

    }

    /**
     * Does nothing until the host activity is set. On API 21 and later a flat action bar gets 2 dp
     * of elevation converted to pixels; an existing non-zero elevation is kept.
     */
    public void setActionBarTitle(String title) {
        if (activity == null) {
            return;
        }

        actionBar.setTitle(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = actionBar.getElevation();
            if (elevation == 0) {
                actionBar.setElevation((float) AppHelpers.dpToPx(activity, 2.0F));
            }
        }
    }


    /**
     * Public profiles ignore results; forum profiles route them to handleImageResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (!isPublicProfile)
            handleImageResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Reapplies the horizontal padding from the dimension resource, whose value can differ per
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if (topicList != null){
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            topicList.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Only inflates and looks up views; loading starts in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profilesview, container, false);
        topicList = (RecyclerView) view.findViewById(R.id.profile_topic);
        loadingView = (TapaTalkLoading) view.findViewById(R.id.progress);
        return view;
    }

    /**
     * Login and refresh events only matter for the forum this profile shows: the id is compared,
     * forumStatus is reloaded from ForumStatusManager and the profile reset. The guest check is a
     * separate if, so every event is tested against it as well, and a matching forum id also
     * resets the profile.
     */
    @Override
    public void onEvent(EventMessage message) {
        if ("com.tapatalk.kontrolkalemicomforum|login_request".equals(message.getName())
                || "event_name_profile_refresh".equals(message.getName())) {
            int forumIdMsg = message.getInt("forumid");

            if (forumStatus == null || !forumStatus.getId().equals(forumIdMsg)) {
                return;
            }

            ForumStatusManager lsFs = ForumStatusManager.getInstance();
            this.forumStatus = lsFs.getForumStatus(forumIdMsg);

            resetProfile();
        } if("com.tapatalk.kontrolkalemicomforum|continue_as_guest".equals(message.getName())){
            if (forumStatus != null && message.getParams().get("forumid").equals(forumStatus.getId()))
                resetProfile();
        }
    }

    /**
     * Restores the action bar title when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String title = isPublicProfile ? tapatalkUsername : username;
            setActionBarTitle(title);
        }
    }

    /**
     * Request code 2: a denied first permission shows PermissionDialog; a granted one, or an empty
     * result array, shows the camera or gallery picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog permissionDialog = new PermissionDialog(activity, 2);
                permissionDialog.show();
            } else {
                UploadDialogs.buildCameraGalleryDialog(activity, this).show();
            }
        }
    }
}
