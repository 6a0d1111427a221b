/*
 * Shows one user's public profile: a header with avatar, name, status icon, post count, follower
 * and following counts, and follow and message buttons, over a list of the user's forums, forum
 * accounts, interest tags and chat rooms. Arguments read in onCreate name the target;
 * onActivityCreated loads local forum data and the local block record, then calls loadProfile,
 * which fetches a PublicProfilesBean into the shared profileBean, fills the header and installs a
 * PublicProfileAdapter. refresh, onEvent and onResume clear the lists, detach the header and call
 * loadProfile again. Follow taps, results of launched screens and the options menu (block, report,
 * ban) then change profileBean in place and redraw the counts from it.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.ralberia.chatsdk.dao.BUserConnectionDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.directory.UserInfoLoader;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.UserProfileApi;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.InterestTagHelper;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.PublicProfilesForumAccount;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.chat.api.ListenerBoolRequestHelper;
import com.syledor.tapatalkpro.directory.follow.FollowListActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.links.UrlMovementMethod;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import de.greenrobot.dao.Property;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most fields are filled in stages: views in onCreateView, activity and local lists in
 * onActivityCreated, profileBean only once a profile request succeeds, so handlers that read
 * profileBean assume a load has finished.
 */
@Deprecated
public class PublicProfilesFragment extends BaseFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Numeric account id of the profile owner; loadProfile and the follow lists pass it through
     * Integer.valueOf, and it is compared as text with the session's own id to tell whether the
     * profile is the viewer's own.
     */
    String targetUserId;
    /**
     * Replaced on each successful load and edited in place by follow actions; counts shown in the
     * header are always read back from it.
     */
    PublicProfilesBean profileBean;
    /**
     * Optional values passed by the caller; when set they take precedence over the name and avatar
     * returned by the server.
     */
    private String targetName, targetAvatar;
    private View rootView, followArea;
    private ListView listView;
    BaseActivity activity;
    private View progressView;
    private RoundedImageView avatarView;
    private ImageView followButton;
    private ImageView statusView;
    private TtfTypeTextView usernameView, postCountView;
    private RelativeLayout messageLayout;
    private TtfTypeTextView followerCountView, followingCountView,
            followerTextView, followingTextView;
    private View headerView;
    private View followingArea, followerArea, bannerView;
    /**
     * Follower count from the latest successful load; updateFollowerCount uses it as the floor for
     * decrements.
     */
    int previousFollowerCount = 0;
    private List<InterestTag> interestTags = new ArrayList<>();
    private List<TapatalkForum> forums = new ArrayList<>();
    private List<String> chatRoomNames = new ArrayList<>();
    private PublicProfileAdapter adapter;
    private ActionBar actionBar;

    private TextView bannerTipView;
    private BUser currentUser;
    /**
     * Whether the viewer has a local block record for the target; read again from the chat
     * database in onActivityCreated through isBlocked.
     */
    boolean blocked = false; // Used in block/unblock menu options.
    /**
     * The cached chat-database row that records the block; the block dialog deletes this exact row
     * when unblocking.
     */
    private BUserConnection blockConnection;
    /**
     * Set from the profile response, and together with blocked it hides the follow and message
     * buttons.
     */
    boolean blockedByOther = false;
    /**
     * Starts true so onPrepareOptionsMenu adds no items until the first profile response arrives.
     */
    private boolean loading = true;

    private boolean profileLoaded;
    private ForumManager forumStore = new ForumManager();

    /**
     * Inflates the list and a separate header view; the header is not attached here but only in
     * loadProfile, once there is data to show in it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A null parent means the root layout's own layout parameters are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.public_profiles_fragment, null);
        headerView = inflater.inflate(R.layout.public_profile_headview, null);

        listView = (ListView) rootView.findViewById(R.id.myview_listview);
        // Divider and selector are cleared so rows show no separator lines and no highlight when
        // tapped.
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(this);

        statusView = (ImageView) headerView.findViewById(R.id.profile_user_status);
        avatarView = (RoundedImageView) headerView.findViewById(R.id.profile_rv_avatar);
        avatarView.setOnClickListener(this);
        usernameView = (TtfTypeTextView) headerView.findViewById(R.id.profile_tv_username);
        postCountView = (TtfTypeTextView) headerView.findViewById(R.id.profile_user_activity);
        followerCountView = (TtfTypeTextView) headerView.findViewById(R.id.profile_item_follower_number);
        followingCountView = (TtfTypeTextView) headerView.findViewById(R.id.profile_item_following_number);
        followArea = headerView.findViewById(R.id.follow_area);
        followingArea = headerView.findViewById(R.id.profile_item_following_area);
        followingArea.setOnClickListener(this);
        followerArea = headerView.findViewById(R.id.profile_item_follower_area);
        followerArea.setOnClickListener(this);
        followerTextView = (TtfTypeTextView) headerView.findViewById(R.id.profile_item_follower_text);
        followingTextView = (TtfTypeTextView) headerView.findViewById(R.id.profile_item_following_text);
        progressView = rootView.findViewById(R.id.progress);
        // The spinner is visible from the start and stays until loadProfile decides what the list
        // will show.
        progressView.setVisibility(View.VISIBLE);

        bannerView = rootView.findViewById(R.id.public_profiles_banner);
        bannerTipView = (TextView) rootView.findViewById(R.id.public_profiles_banner_tip_tv);
        followButton = (ImageView) headerView.findViewById(R.id.profile_iv_follow);
        followButton.setOnClickListener(this);
        messageLayout = (RelativeLayout) headerView.findViewById(R.id.profile_rl_message);
        messageLayout.setOnClickListener(this);

        return rootView;
    }

    /**
     * View type 1 rows hold a TapatalkForum and type 2 rows hold a PublicProfilesForumAccount;
     * positions include the header, and the adapter passed in is the one the ListView wraps, so
     * getItem and getItemViewType are resolved against the same positions.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int itemType = parent.getAdapter().getItemViewType(position);
        if (itemType == 1) {
            PublicProfileAdapter.ListItem listItem = (PublicProfileAdapter.ListItem) parent.getAdapter()
                .getItem(position);
            Object oj = listItem.value;
            if (oj instanceof TapatalkForum) {
                TapatalkForum forum = (TapatalkForum) oj;
                TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Click Site");
                // Prefers the locally stored copy of the forum with the same id, which carries
                // local data such as the account; the list's own object is used only when no local
                // copy exists.
                TapatalkForum tapaForum = forumStore.getForum(forum.getId().intValue());

                if (tapaForum != null) tapaForum.openTapatalkForum(activity);
                else                   forum.openTapatalkForum(activity);
            }
        } else if (itemType == 2) {
            PublicProfileAdapter.ListItem listItem = (PublicProfileAdapter.ListItem) parent.getAdapter()
                .getItem(position);
            Object obj = listItem.value;
            if (obj instanceof PublicProfilesForumAccount) {
                PublicProfilesForumAccount account = (PublicProfilesForumAccount) obj;
                // A uid of null, "0" or only whitespace means there is no forum account to open,
                // so the tap is ignored.
                if (account != null && account.getUid() != null
                        && !"0".equals(account.getUid())
                                && account.getUid().trim().length() > 0) {
                    TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Click Site");

                    // Without a forum id there is no forum to open the profile in, so accounts
                    // lacking one do nothing.
                    if (!StringUtils.isEmpty(account.getFid())) {
                        // Open profile in a tapatalk forum.
                        OpenForumProfileBuilder intentBuilder = new OpenForumProfileBuilder(activity, Integer.valueOf(account.getFid()));
                        intentBuilder.setUserIconUrl(account.getAvatar());
                        intentBuilder.setUserName(account.getUsername());
                        intentBuilder.setUserId(account.getUid());
                        intentBuilder.setFromTag("intent_tag_value_from_public_profile");
                        // Request code 120 ties the result of this screen to the follow-state
                        // branch in onActivityResult.
                        intentBuilder.setRequestCode(120);

                        intentBuilder.launch();
                    }
                }

            }
        }

    }

    /**
     * Ids 100006 to 100009 are the items added in onPrepareOptionsMenu; each opens a yes/no dialog
     * and does nothing if no profile has loaded yet. Ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        switch (item.getItemId()) {
            // Block (100006) and unblock (100007) share one dialog; the blocked field, not the id,
            // picks the title and the direction.
            case 100006:
            case 100007: {
                if (profileBean == null)
                    return false;

                builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(
                    activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, target 42 sends "42" to block and "-42" to unblock.
                            String func = "-" + targetUserId;
                            // Only an unblock sends the negative id.
                            if (!blocked) func = targetUserId;

                            // Add or remove local connection from chat internal database.
                            if (!(blocked && blockConnection != null)) {
                                // The target's chat user record is created if it does not exist
                                // yet, so the connection always has both ends.
                                BUser blockedUser = DaoCore.fetchOrCreateEntity(BUser.class, targetUserId);
                                currentUser.connectUser(blockedUser, 2);
                                blockConnection = DaoCore.fetchEntityWithProperties(BUserConnection.class,
                                        new Property[]{ BUserConnectionDao.Properties.OwnerId,
                                                        BUserConnectionDao.Properties.EntityID,
                                                        BUserConnectionDao.Properties.Type },
                                            currentUser.getId(), targetUserId, Integer.valueOf(2));
                            } else {
                                DaoCore.deleteEntity(blockConnection);
                            }

                            // The local change is made first and the server is then told through
                            // the block setting, with the result handled by BlockToggleCallback.
                            String serviceURL = ServiceUrls.addStringSettingUrl(activity, "block", func);
                            ForumOpener.fetchRemote(activity, serviceURL, new BlockToggleCallback(PublicProfilesFragment.this));
                        }
                    }
                );

                builder.setNegativeButton(
                    activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    }
                );

                String dialogTitle = blocked
                                   ? activity.getString(R.string.chat_unblock_user, profileBean.getUserName())
                                   : activity.getString(R.string.chat_block_user, profileBean.getUserName());
                builder.setTitle(dialogTitle);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            }

            case 100008: {
                if (profileBean == null)
                    return false;

                builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(
                    activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends a report for the target user id; the second argument of
                            // reportUrl is null and the outcome is handled by
                            // ProfileReportCallback.
                            new ListenerBoolRequestHelper(activity).checkListenerAction(
                                ServiceUrls.reportUrl(activity, targetUserId, null),
                                new ProfileReportCallback(PublicProfilesFragment.this)
                            );
                        }
                    }
                );

                builder.setNegativeButton(
                    activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    }
                );
                builder.setTitle(activity.getString(R.string.chat_Report_user, profileBean.getUserName()));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            }

            // Ban confirmation; this item is only added for a session user type of 9, and its
            // title uses the display name rather than the user name.
            case 100009: {
                if (profileBean == null)
                    return false;

                builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(
                    activity.getString(R.string.yes),
                    new BanUserClickListener(this)
                );

                builder.setNegativeButton(
                    activity.getString(R.string.no),
                    new EmptyDialogClickListener(this)
                );

                builder.setTitle(activity.getString(R.string.ban_user_from_tapatalk, profileBean.getDisplayName()));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returns directly, where the other dialogs break out to the final return true;
                // the result is the same.
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Reloads the profile after fetching the signed-in user's info, but only when the session is
     * logged in after that fetch; the account list and profile callbacks are ignored.
     */
    public void refresh(){
        new UserInfoLoader(activity).fetchUserInfoWith(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onAuInfoLoaded(ApiResponse response, JSONObject siteObject) {
                if (UserSession.getInstance().isLoggedIn()){
                    interestTags.clear();
                    forums.clear();
                    // The header is removed before the reload because loadProfile adds it again on
                    // success, and adding it twice would show two headers.
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(headerView);
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                    progressView.setVisibility(View.VISIBLE);
                    loadProfile();
                }
            }

            @Override
            public void onAccountListLoaded(ApiResponse response, ArrayList<ForumListItem> accountList) {}

            @Override
            public void onProfileLoaded(ApiResponse response, JSONObject siteObject) {}
        }, false, false, false, false, false);
    }

    /**
     * Lowers the follower count by one, but not below the count of the last load minus one.
     */
    private void updateFollowerCount(boolean decrease) {
        if (decrease) {
            if (profileBean.getFollowerCount() <= 0) {
                profileBean.setFollowerCount(0);
            } else {
                int count = profileBean.getFollowerCount() - 1;
                int minCount = previousFollowerCount - 1;
                profileBean.setFollowerCount(count < minCount ? minCount : count);
            }
        }
        updateFollowCounts();
    }

    /**
     * A blocked target shows the lowercased block label in place of a post count; otherwise the
     * count is shown only when positive.
     */
    void updatePostCount(int postCount, boolean blocked_) {
        if (blocked_) {
            postCountView.setVisibility(View.VISIBLE);
            postCountView.setText(activity.getString(R.string.blocked_list).toLowerCase());
            return;
        } else if (postCount > 0) {
            postCountView.setVisibility(View.VISIBLE);

            // Formats with the default locale's grouping, so 1234 posts appear as "1,234" followed
            // by the posts label in an English locale.
            NumberFormat format = NumberFormat.getInstance();
            String postCountText = format.format(postCount) + " "
                    + activity.getString(R.string.posts);
            postCountView.setText(postCountText);
        } else {
            postCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Either kind of block hides both the follow button and the message button; with neither they
     * are made visible.
     */
    void updateFollowButtons(boolean blocked_, boolean blockedByOther_) {
        int visibility = View.VISIBLE;
        // Or relation
        if (blocked_ || blockedByOther_) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        followButton.setVisibility(visibility);
        messageLayout.setVisibility(visibility);
    }

    /**
     * Acts only when isFollowed is true and a profile is loaded; profileBean is then marked not
     * followed and the button image is chosen from that new state.
     */
    final void resetFollowState(boolean isFollowed) {
        if (isFollowed && profileBean != null){
            profileBean.setIsFollowing(false);
            followButton.setImageResource(profileBean.isFollowing() ? R.drawable.profile_following : R.drawable.profile_unfollow);
        }
    }

    /**
     * Requests the target's public profile and rebuilds the whole header and list from the
     * response. Precondition: activity is set and targetUserId parses as an integer. Whatever the
     * outcome, the callback clears loading and invalidates the options menu so
     * onPrepareOptionsMenu can add its items.
     */
    private void loadProfile() {
        loading = true;

        progressView.setVisibility(View.VISIBLE);

        new UserProfileApi(activity).requestPublicProfile(Integer.valueOf(targetUserId), new UserProfileApi.PublicProfileCallback() {
            @Override
            public void onPublicProfile(boolean success, String sessionErrorMessage, PublicProfilesBean profilesBean) {
                loading = false;

                if(success){
                    if (profilesBean != null) {
                        profileBean = profilesBean;
                        // Remembered so later decrements in updateFollowerCount cannot go more
                        // than one below the loaded value.
                        previousFollowerCount = profileBean.getFollowerCount();
                        blockedByOther = profileBean.isBlocked();

                        // Profile data received, store information in internal database.
                        saveUserLocally();

                        ImageLoader.loadImage(StringUtils.isEmpty(targetAvatar) ? profileBean.getAvatar() : targetAvatar,
                                avatarView,
                                ThemeUtil.getThemedResId(activity, R.drawable.default_profile_avatar, R.drawable.default_profile_avatar_dark));

                        followButton.setImageResource(profileBean.isFollowing() ? R.drawable.profile_following : R.drawable.profile_unfollow);

                        // The viewer's own profile never shows message or follow buttons; for
                        // anyone else the buttons are shown and then hidden again if either side
                        // blocks.
                        if (String.valueOf(UserSession.getInstance().getAuid()).equals(targetUserId)) {
                            messageLayout.setVisibility(View.GONE);
                            followButton.setVisibility(View.GONE);
                        } else {
                            messageLayout.setVisibility(View.VISIBLE);
                            followButton.setVisibility(View.VISIBLE);

                            updateFollowButtons(blocked, blockedByOther);
                        }

                        // Name precedence: the caller's name, then the display name when the user
                        // name is empty, otherwise the user name.
                        if (!StringUtils.isEmpty(targetName)){
                            usernameView.setText(targetName);
                        } else if (StringUtils.isEmpty(profileBean.getUserName())) {
                            usernameView.setText(profileBean.getDisplayName());
                        } else {
                            usernameView.setText(profileBean.getUserName());
                        }

                        if (activity != null)
                            updateFollowCounts();

                        // An empty value or one ending in "0" shows the plain profile logo, so
                        // "10" shows the logo and "1" shows the VIP icon, which is also bound to
                        // the VIP purchase flow.
                        if (StringUtils.isEmpty(profileBean.getVip()) || profileBean.getVip().endsWith("0")) {
                            statusView.setVisibility(View.VISIBLE);
                            statusView.setImageResource(R.drawable.profile_logo);
                        }
                        else {
                            statusView.setImageResource(R.drawable.ic_vip);
                            statusView.setVisibility(View.VISIBLE);
                            VipPurchaseManager.bindPurchaseClick(activity, statusView);
                        }

                        // A new adapter is built on every load with the fragment's current forums
                        // and chatRoomNames lists.
                        adapter = new PublicProfileAdapter(activity,
                                PublicProfilesFragment.this, forums, chatRoomNames, profileBean);

                        followArea.setVisibility(View.VISIBLE);
                        // The header is added before setAdapter, the order ListView requires on
                        // older platform versions.
                        listView.addHeaderView(headerView);

                        if (profileBean.isPublicProfilesEnable()) {
                            // Because && binds tighter than ||, this is true when any of the four
                            // lists is non-null and non-empty.
                            if (profileBean.getPublicProfilesForumAccounts() != null
                                    && profileBean.getPublicProfilesForumAccounts().size() > 0 || profileBean.getTapatalkForums() != null
                                    && profileBean.getTapatalkForums().size() > 0
                                    || profileBean.getInterestTags() != null
                                    && profileBean.getInterestTags().size() > 0
                                    || profileBean.getChatRoomListBeen() != null
                                    && profileBean.getChatRoomListBeen().size() > 0) {
                                progressView.setVisibility(View.GONE);

                                adapter.buildItems(profileBean);
                            } else {
                                progressView.setVisibility(View.GONE);

                                // Enabled but empty profiles show a no-data message; the else
                                // branch below covers profiles that are not public, which also
                                // hide the follow area.
                                adapter.showMessage("view_object_no_data");
                            }
                        } else {
                            progressView.setVisibility(View.GONE);
                            followArea.setVisibility(View.GONE);

                            adapter.showMessage("view_object_no_permission");
                        }

                        updatePostCount(profileBean.getPostCount(), blocked);

                        listView.setAdapter(adapter);

                        // Applied last so the theme setting overrides every visibility set above.
                        if (ThemeSettings.isFollowDisabled(activity)) {
                            followButton.setVisibility(View.GONE);
                            followerArea.setVisibility(View.GONE);
                            followingArea.setVisibility(View.GONE);
                            followArea.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    // The concatenation turns a null error message into the text "null" instead of
                    // failing.
                    Toast.makeText(activity, ""+sessionErrorMessage, Toast.LENGTH_SHORT).show();
                }

                profileLoaded = true;

                activity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * Colors the follower and following labels by theme, with a faded color for a count of 0,
     * writes both counts, and disables an area whose count is 0 so it cannot open an empty list.
     * It returns early when the fragment is not attached, since getResources needs a host.
     */
    final void updateFollowCounts() {
        if(activity == null || !isAdded())
            return;

        if (ThemeSettings.isLightTheme(activity)) {
            if (profileBean.getFollowingCount() == 0) {
                followingCountView.setTextColor(getResources().getColor(R.color.grey_cccc));
                followingTextView.setTextColor(getResources().getColor(R.color.grey_cccc));
            } else {
                followingTextView.setTextColor(getResources().getColor(R.color.text_gray_a8));
                followingCountView.setTextColor(getResources().getColor(R.color.text_black));
            }

            if (profileBean.getFollowerCount() == 0) {
                followerCountView.setTextColor(getResources().getColor(R.color.grey_cccc));
                followerTextView.setTextColor(getResources().getColor(R.color.grey_cccc));
            } else {
                followerTextView.setTextColor(getResources().getColor(R.color.text_gray_a8));
                followerCountView.setTextColor(getResources().getColor(R.color.text_black));
            }

        } else {
            if (profileBean.getFollowingCount() == 0) {
                followingCountView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
                followingTextView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
            } else {
                followingCountView.setTextColor(getResources().getColor(R.color.text_white));
                followingTextView.setTextColor(getResources().getColor(R.color.text_gray_a8));
            }

            if (profileBean.getFollowerCount() == 0) {
                followerCountView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
                followerTextView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
            }else{
                followerCountView.setTextColor(getResources().getColor(R.color.text_white));
                followerTextView.setTextColor(getResources().getColor(R.color.text_gray_a8));
            }
        }

        followerCountView.setText("" +profileBean.getFollowerCount());
        followingCountView.setText("" + profileBean.getFollowingCount());
        
        followerArea.setEnabled(profileBean.getFollowerCount() != 0);
        followingArea.setEnabled(profileBean.getFollowingCount() != 0);
    }

    /**
     * Update the target user stored in the internal DB.
     */
    private void saveUserLocally() {
        BUser savedUser =  DaoCore.fetchEntity(BUser.class, targetUserId);

        // Nothing is saved when the user has no chat record yet; only avatar and name are copied
        // onto an existing one.
        if (profileBean == null || savedUser == null)
            return;

        savedUser.setPictureThumbnail(profileBean.getAvatar());
        savedUser.setName(profileBean.getUserName());

        DaoCore.updateEntity(savedUser);
    }

    /**
     * Runs the setup that needs the host activity, in a fixed order: the activity and action bar
     * first, then local lists, banner, chat user, block state, and finally the profile request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();

        interestTags = InterestTagHelper.getInterestTags(activity);
        forums = forumStore.getAllForums(activity);
        chatRoomNames = forumStore.getForumIds(activity);
        setupActionBar();
        // No banner change is made for a missing or "0" id; the banner appears only on the
        // viewer's own profile until it has been dismissed once.
        if ("0".equals(targetUserId) || StringUtils.isEmpty(targetUserId)) {
        } else if (String.valueOf(UserSession.getInstance().getAuid()).equals(targetUserId)) {
            if (PreferenceUtil.getPreferences(activity).getBoolean("public_profiles_banner",
                    false)) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                bannerTipView.setText(Html
                    .fromHtml(getString(R.string.public_profiles_notic_setting)
                            + " <a href='close'>"
                            + getString(R.string.close) + "</a>"));
                // Any link in the tip, in practice the single "close" link, stores the dismissal
                // preference and hides the banner for later visits too.
                bannerTipView.setMovementMethod(new UrlMovementMethod() {
                    @Override
                    public void onUrlClicked(TextView view, String url) {
                        PreferenceUtil.getPreferences(activity).edit()
                            .putBoolean("public_profiles_banner", true).apply();
                        bannerView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }

        // The chat user must be set before isBlocked, which reads its id.
        currentUser = ChatManager.getInstance().getCurrentUser();
        blocked = isBlocked();

        loadProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 results apply only on the viewer's own profile and change the following count
        // by the two extras; for example a following count of 10 with extras 3 and 1 becomes 10 -
        // 3 + 1 = 8.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (targetUserId.equals(String.valueOf(UserSession.getInstance().getAuid()))) {
                    int followingCount = data.getIntExtra(
                        "tag_follow_count", 0);

                    int followerCount = data.getIntExtra(
                        "tag_follower_count", 0);
                    profileBean.setFollowingCount(profileBean.getFollowingCount() - followingCount
                            + followerCount);
                    updateFollowCounts();
                }
            }
        }else if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 120 comes from the forum profile opened in onItemClick and applies only to
                // other users' profiles.
                if (!targetUserId.equals(String.valueOf(UserSession.getInstance().getAuid()))) {
                    boolean isFollw = data.getBooleanExtra("tag_user_isfollow", false);
                    if (isFollw) {
                        followButton.setImageResource(R.drawable.profile_following);

                        // The follower count changes only when the follow state actually flips, so
                        // repeated results with the same state do not count twice.
                        if (!profileBean.isFollowing()) {
                            int count = profileBean.getFollowerCount();
                            profileBean.setFollowerCount(++count);
                        }
                        profileBean.setIsFollowing(true);
                    } else {
                        followButton.setImageResource(R.drawable.profile_unfollow);

                        if (profileBean.isFollowing()) {
                            int count = profileBean.getFollowerCount();
                            profileBean.setFollowerCount(--count);
                        }
                        profileBean.setIsFollowing(false);
                    }

                    updateFollowCounts();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches header taps; the follower, following, follow and avatar branches read profileBean
     * without a null check, so they assume a profile has loaded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.profile_item_follower_area:
                FollowListActivity.startFollowersList(activity,
                    Integer.valueOf(targetUserId),
                    profileBean.getFollowerCount());
                break;

            case R.id.profile_item_following_area:
                FollowListActivity.startFollowingList(activity,
                    Integer.valueOf(targetUserId),
                    profileBean.getFollowingCount());
                break;
            case R.id.profile_iv_follow:
                TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Follow");
                // Follow toggles update the bean and button at once, before the request completes,
                // and the counts are redrawn at the end of the branch.
                if (profileBean.isFollowing()) {
                    profileBean.setIsFollowing(false);
                    followButton.setImageResource(R.drawable.profile_unfollow);
                    FollowRequester follow = new FollowRequester(activity);
                    follow.unfollowUser("", "", targetUserId, null);

                    int followCount = profileBean.getFollowerCount();
                    // An unfollow never takes the follower count below 0, while a follow
                    // increments it without a limit.
                    profileBean.setFollowerCount(followCount > 0 ? --followCount : 0);

                    androidx.core.app.AppHelpers.openAppProfile(activity, StringUtils.parseId(targetUserId), profileBean.getDisplayName());
                } else {
                    profileBean.setIsFollowing(true);
                    followButton.setImageResource(R.drawable.profile_following);
                    FollowManager followManager = new FollowManager(activity);
                    followManager.followUserByIds("", "", targetUserId, profileBean.getUserName(),
                        0, UserSession.getInstance().getUserName(), false, null);

                    int followCount = profileBean.getFollowerCount();
                    profileBean.setFollowerCount(++followCount);
                }
                updateFollowCounts();
                break;

            case R.id.profile_rl_message:

                // Chat needs a host, a loaded profile and a target id; without all three the tap
                // does nothing.
                if(activity == null || profileBean == null || targetUserId == null)
                    return;

                // The user name fills both name arguments of the chat bean.
                TapaTalkToChatBean bean = new TapaTalkToChatBean(
                    profileBean.isPublicProfilesEnable(),
                    profileBean.getAvatar(),
                    profileBean.getUserName(),
                    profileBean.getUserName(),
                    targetUserId,
                    false
                );

                ChatManager.getInstance().openChatRoom(activity, bean);

                TapatalkTracker.getInstance().trackEvent("Tapatalk Profile : Chat");
                break;

            case R.id.profile_rv_avatar:
                // A full-screen view opens only when the profile has an avatar URL.
                if (!StringUtils.isEmpty(profileBean.getAvatar())) {
                    Intent intent = new Intent(activity,
                            ImageViewFullScreenActivity.class);
                    intent.putExtra("tag_string_avatar", profileBean.getAvatar());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is read again because the dimension resource can differ per configuration, for
        // example between orientations.
        if (listView != null) {
            int border = (int) getResources().getDimension(
                R.dimen.activity_lone_horizontal_margin);
            listView.setPadding(border, 0, border, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; each value stays null when its key is absent.
        Bundle arg = getArguments();
        if (null != arg) {
            if (arg.containsKey("intent_data_targetauid")) {
                targetUserId = arg.getString("intent_data_targetauid");
            }
            if (arg.containsKey("intent_data_targetname")) {
                targetName = arg.getString("intent_data_targetname");
            }
            if (arg.containsKey("intent_data_targetavatar")) {
                targetAvatar = arg.getString("intent_data_targetavatar");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the header from the old list so it is not still attached when the view is
        // recreated.
        if (listView != null && listView.getHeaderViewsCount() > 0){
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * A successful profile save collapses the adapter and reloads, following the same clear,
     * detach and reload steps as refresh.
     */
    @Override
    public void onEvent(EventMessage event) {
        if ("eventname_save_profile_success".equals(event.getEventName())) {
            if (adapter != null) adapter.expanded = false;
            interestTags.clear();
            forums.clear();
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            progressView.setVisibility(View.VISIBLE);
            loadProfile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilt on each prepare: group 0 is removed first so items are not added twice. No items
     * appear while loading, and the viewer's own profile gets at most the ban item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (loading) return;

        menu.removeGroup(0);

        if (UserSession.getInstance().getUserType() == 9) menu.addSubMenu(0, 100009, 0, R.string.ban);
        if (String.valueOf(UserSession.getInstance().getAuid()).equals(targetUserId)) return;

        // The id carries the current block state into onOptionsItemSelected, and the label shows
        // the action a tap would take.
        menu.addSubMenu(0, blocked ? 100007 : 100006, 0,
                blocked ? R.string.unblock_list : R.string.block_list);
        menu.addSubMenu(0, 100008, 0, R.string.report_dialog_title);
    }

    /**
     * Reloads on return only when the adapter's expanded flag is set, clearing the flag first;
     * resumes before the activity is attached do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity == null)
            return;

        if (adapter != null && adapter.expanded) {
            adapter.expanded = false;
            interestTags.clear();
            forums.clear();
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
            adapter.notifyDataSetChanged();

            progressView.setVisibility(View.VISIBLE);

            loadProfile();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the target id is copied from the arguments into the saved state, and only when both
        // bundles exist.
        Bundle arg = getArguments();
        if (outState != null && null != arg) {
            if (arg.containsKey("intent_data_targetauid")) {
                outState.putString("intent_data_targetauid", arg.getString("intent_data_targetauid"));
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Looks up a type 2 connection from the current chat user to the target and caches it in
     * blockConnection; that field is also overwritten with null when no row exists. Requires
     * currentUser to be set when targetUserId is non-null.
     */
    public boolean isBlocked() {
        if (targetUserId == null)
            return false;

        blockConnection = DaoCore.fetchEntityWithProperties(BUserConnection.class,
                new Property[]{BUserConnectionDao.Properties.OwnerId,
                        BUserConnectionDao.Properties.EntityID,
                        BUserConnectionDao.Properties.Type},
                currentUser.getId(), targetUserId, Integer.valueOf(2));
        return !(blockConnection == null);
    }

    /**
     * Does nothing before onActivityCreated has set activity, since actionBar is taken from it
     * there.
     */
    public void setupActionBar() {
        if(activity == null)
            return;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.MoreAdapter_mstring_0));
    }

}
