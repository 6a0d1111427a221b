/*
 * Fills one profile header row from either a forum member record or a public profile, and sends
 * taps on the avatar, counts, posts, follow and message areas back to the hosting profile
 * fragment. The constructor looks up each child view once, themes the buttons, hides the follow
 * and follower/following areas, and wires click handlers. Those handlers read the fragment's state
 * when tapped, not when bound. bindUser and bindPublicProfile then set text, icons, colors,
 * enabled state and visibility for the current data. The holder is reused across binds, so a view
 * that a bind path leaves untouched keeps whatever the previous bind gave it.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.activity.vip.PurchaseVipActivity;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.directory.follow.FollowListActivity;
import com.syledor.tapatalkpro.directory.follow.ForumFollowListActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.membership.MembershipStatusUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Binds the header row of a profile screen, either a forum member (bindUser) or a public profile
 * (bindPublicProfile). Click handlers cast the listeners to FollowClickListener and
 * ProfileActionCallback, so the listeners passed in must be those types or clicks throw
 * ClassCastException.
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder {

    private RoundedImageView avatarView;
    private ImageView profileStatusIcon;
    private TextView usernameView, moderatorActionView;
    private TextView followerCountView,followingCountView, postCountView;
    private TextView descriptionView, followText;
    private ImageView onlineStatusIcon, cameraIcon, moderatorLogo, adminLogo, banLogo,
    followIcon;
    private View actionLayout, followLayout, messageLayout,contentLayout,
            postLayout, followingLayout, followersLayout;
    private ProfileAdapter.ProfileClickListener clickListener;
    private ProfileAdapter.ProfileActionListener menuListener;
    /**
     * Taken from the item view; used for resources, strings and starting activities, including
     * from click handlers.
     */
    private Context context;
    /**
     * Holds ThemeSettings.isLightTheme(context). When true, counts use text_black and grey_cccc;
     * otherwise they use text_white and follow_disable_dark.
     */
    private boolean darkTheme;

    /**
     * The darkTheme argument is not read; the field is recomputed from the view's context on the
     * next line.
     */
    public ProfileViewHolder (View view, boolean darkTheme,
                              ProfileAdapter.ProfileClickListener clickListener, ProfileAdapter.ProfileActionListener menuListener){
        super(view);
        context = view.getContext();
        this.darkTheme = ThemeSettings.isLightTheme(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
        cameraIcon = (ImageView) view.findViewById(R.id.camera);
        usernameView = (TextView) view.findViewById(R.id.profile_tv_username);
        descriptionView = (TextView) view.findViewById(R.id.description);
        onlineStatusIcon = (ImageView) view.findViewById(R.id.onlineStatus);
        profileStatusIcon = (ImageView) view.findViewById(R.id.profile_user_status);
        moderatorLogo = (ImageView) view.findViewById(R.id.moderator_logo);
        adminLogo = (ImageView) view.findViewById(R.id.admin_logo);
        banLogo = (ImageView) view.findViewById(R.id.ban_logo);
        actionLayout = view.findViewById(R.id.action_lay);
        followLayout = view.findViewById(R.id.profile_follow_ac);
        followIcon = (ImageView) view.findViewById(R.id.follow_btn_icon);
        followText = (TextView) view.findViewById(R.id.follow_btn_text);
        messageLayout = view.findViewById(R.id.profile_message_ac);
        moderatorActionView = (TextView) view.findViewById(R.id.moderator_action);
        followersLayout = view.findViewById(R.id.followers_lay);
        followingLayout = view.findViewById(R.id.followering_lay);
        postLayout = view.findViewById(R.id.post_lay);
        contentLayout = view.findViewById(R.id.content_lay);

        // Theming from ThemeManager applies only when the item view's context is a
        // ForumToolbarActivity; otherwise the follow and moderator buttons keep their layout
        // backgrounds.
        if (context instanceof ForumToolbarActivity) {
            followLayout.setBackground(ThemeManager.getInstance().getButtonBackground((ForumToolbarActivity) context));

            // Rounded message button tinted with the theme color, or orange when the theme asks for it
            ThemeManager themeManager = ThemeManager.getInstance();
            ForumToolbarActivity activity = (ForumToolbarActivity) context;
            // Uses the theme color unless the theme asks for the default, in which case orange is
            // used. For example, useDefaultColor true gives TkUtils.getOrangeColor.
            int messageColor = !themeManager.useDefaultColor(activity) ? themeManager.getThemeColor(activity)
                    : TkUtils.getOrangeColor((Context) activity);
            GradientDrawable messageBackground = new GradientDrawable();
            messageBackground.setColor(messageColor);
            messageBackground.setCornerRadius(activity.getResources().getDimension(R.dimen.rounded_corner_radius_small));
            messageLayout.setBackground(messageBackground);

            moderatorActionView.setBackground(ThemeManager.getInstance().getButtonBackground((ForumToolbarActivity) context));
        }
        followerCountView = (TextView) view.findViewById(R.id.follower_count);
        followingCountView = (TextView) view.findViewById(R.id.followering_count);
        postCountView = (TextView) view.findViewById(R.id.post_count);
        StringUtils.init();
        // These start hidden. The bind methods only change the enabled state and colors of the
        // follower/following areas, not their visibility.
        followLayout.setVisibility(View.GONE);
        followersLayout.setVisibility(View.GONE);
        followingLayout.setVisibility(View.GONE);
        // Runs after the ForumToolbarActivity block, so this background is the one the message
        // button ends up with in either case.
        messageLayout.setBackground(ThemeUtil.getMessageButtonBackground(messageLayout.getContext()));

        // The tapped view v is followLayout itself, so the listener receives the same button that
        // was clicked.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FollowClickListener) clickListener).onFollowClick(followLayout);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up on every tap, so the branch follows isPublicProfile as
                // it stands at click time.
                ProfileFragment fragment = ((FollowClickListener) clickListener).profileActivity;
                if (fragment.isPublicProfile) {
                    fragment.showPublicAvatar();
                } else {
                    fragment.onAvatarClick();
                }
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment fragment = ((FollowClickListener) clickListener).profileActivity;
                if (fragment.isPublicProfile) {
                    fragment.startChat();
                } else {
                    fragment.onChatClick();
                }
            }
        });

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Public profiles use the account id and the public follower count. Forum profiles
                // need a loaded followBean; without one the tap does nothing.
                ProfileFragment fragment = ((FollowClickListener) clickListener).profileActivity;
                if (fragment.isPublicProfile) {
                    FollowListActivity.startFollowersList(fragment.activity, fragment.tapatalkUserId,
                            fragment.publicProfile.getFollowerCount());
                } else if (fragment.followBean != null) {
                    // Integer.valueOf(fragment.userId) throws NumberFormatException if the forum
                    // user id is not numeric. The following list below passes tapatalkUserId
                    // instead.
                    ForumFollowListActivity.startForumFollowersList(fragment.activity, fragment.forumStatus.tapatalkForum,
                            Integer.valueOf(fragment.userId).intValue(), fragment.followBean.getFollowers(), true);
                }
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment fragment = ((FollowClickListener) clickListener).profileActivity;
                if (fragment.isPublicProfile) {
                    FollowListActivity.startFollowingList(fragment.activity, fragment.tapatalkUserId,
                            fragment.publicProfile.getFollowingCount());
                } else if (fragment.followBean != null) {
                    ForumFollowListActivity.startForumFollowingList(fragment.activity, fragment.forumStatus.tapatalkForum,
                            fragment.tapatalkUserId, fragment.followBean.getFollowings(), true);
                }
            }
        });

        postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment fragment = ((FollowClickListener) clickListener).profileActivity;
                // Opens posts only once forumUser is loaded and has at least one post. This
                // matches bindUser, which shows a dimmed "N/A" for zero posts.
                if (fragment.forumUser != null && fragment.forumUser.getPostCount() > 0) {
                    TapatalkTracker tracker = TapatalkTracker.getInstance();
                    TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
                    tracker.trackEvent("Forum Profile: : Posts");
                    ProfilePostsFragment postsFragment = new ProfilePostsFragment();
                    Bundle bundle = new Bundle();
                    // These three argument keys are what the posts fragment receives: forum
                    // status, user id and user name.
                    bundle.putSerializable("tag_javabean_forumstatus", fragment.forumStatus);
                    bundle.putSerializable("tag_string_userid", fragment.userId);
                    bundle.putSerializable("tag_string_username", fragment.username);
                    // fragment.activity must be a ProfilesActivity for the cast on the next line
                    // to succeed.
                    postsFragment.setArguments(bundle);
                    ((ProfilesActivity) fragment.activity).showFragment(postsFragment);
                }
            }
        });
    }

    /**
     * forumUser must be non-null. forumStatus must also be non-null, because it is read whenever
     * the profile is the user's own and in the message and moderator checks otherwise. followBean
     * may be null.
     */
    public void bindUser(ForumUser forumUser, ProfilesCheckFollowBean followBean, boolean isCurrentUser, ForumStatus forumStatus){
        usernameView.setText(forumUser.getName());
        descriptionView.setVisibility(View.VISIBLE);
        // The description comes first from the membership status. Current activity is used only
        // when the status text is empty, and the view is hidden when both are empty. For example,
        // status "" with activity "Viewing thread" shows "Viewing thread".
        String status = MembershipStatusUtils.getStatusDescription(context, forumUser.getUserIdentity());
        descriptionView.setText(status);
        if (!StringUtils.isEmpty(forumUser.getCurrentActivity()) && StringUtils.isEmpty(descriptionView.getText().toString())) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(forumUser.getCurrentActivity());
        }
        if (StringUtils.isEmpty(descriptionView.getText().toString())) {
            descriptionView.setVisibility(View.GONE);
        }

        postLayout.setVisibility(View.VISIBLE);
        // Zero or negative post counts show a dimmed "N/A", and the posts tap handler ignores
        // them.
        if (forumUser.getPostCount() > 0) {
            postCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                    context.getResources().getColor(R.color.text_white));
            postCountView.setText(String.valueOf(forumUser.getPostCount()));
        } else {
            postCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                    context.getResources().getColor(R.color.follow_disable_dark));
            postCountView.setText("N/A");
        }
        // An empty icon URL skips the loader and shows the theme's default avatar directly.
        if (!StringUtils.isEmpty(forumUser.getIconUrl()))
            ImageLoader.loadImage(forumUser.getIconUrl(),avatarView, ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        else
            avatarView.setImageResource(ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);

        // With a null followBean, the follow button, counts and status icon keep their values from
        // the previous bind of this reused holder.
        if(null != followBean){
            // isIs_following true shows profile_ac_follow with the "following" label; false shows
            // profile_ac_followed with "follow".
            if(followBean.isIs_following()) {
                followIcon.setImageResource(R.drawable.profile_ac_follow);
                followText.setText(context.getString(R.string.following));
            } else {
                followIcon.setImageResource(R.drawable.profile_ac_followed);
                followText.setText(context.getString(R.string.follow));
            }

            followerCountView.setText(androidx.core.app.AppHelpers.formatCount(followBean.getFollowers()));
            followingCountView.setText(androidx.core.app.AppHelpers.formatCount(followBean.getFollowings()));
            // A zero count is dimmed and its layout disabled, so a disabled View does not fire the
            // list-opening click handler.
            if (followBean.getFollowers() == 0) {
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followersLayout.setEnabled(false);
            } else {
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followersLayout.setEnabled(true);
            }

            if (followBean.getFollowings() == 0) {
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followingLayout.setEnabled(false);
            } else {
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followingLayout.setEnabled(true);
            }

            // VIP means any non-empty value other than "0". For example, "1" shows the VIP badge,
            // while "" or "0" falls through to the isTid check.
            boolean isVip = !StringUtils.isEmpty(followBean.getVipStatus()) && !"0".equals(followBean.getVipStatus());
            if (isVip) {
                profileStatusIcon.setVisibility(View.VISIBLE);
                profileStatusIcon.setImageResource(R.drawable.ic_vip);
                profileStatusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PurchaseVipActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing purchase screen in the task
                        // instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            } else {
                // A non-VIP user with isTid gets the profile_logo badge; otherwise the status icon
                // is hidden.
                if (followBean.isTid()) {
                    profileStatusIcon.setVisibility(View.VISIBLE);
                    profileStatusIcon.setImageResource(R.drawable.profile_logo);
                } else {
                    profileStatusIcon.setVisibility(View.GONE);
                }
            }
        }

        // Your own role comes from the forum session's user type; others come from their identity.
        // A null becomes "" because switching on a null String throws NullPointerException.
        String role = isCurrentUser ? forumStatus.getUserType() : forumUser.getUserIdentity();
        role = role == null ? "" : role;
        // A ban overrides any role, so a banned admin shows only the ban logo.
        if(forumUser.isBan()) {
            role = "banned";
        }

        // All three logos are cleared first so a reused holder never shows a stale logo; the
        // switch then turns on at most one.
        adminLogo.setVisibility(View.GONE);
        banLogo.setVisibility(View.GONE);
        moderatorLogo.setVisibility(View.GONE);
        switch (role){
            case "admin":
                adminLogo.setVisibility(View.VISIBLE);
                break;
            case "mod":
                moderatorLogo.setVisibility(View.VISIBLE);
                break;
            case "banned":
                banLogo.setVisibility(View.VISIBLE);
                break;
            default:
                adminLogo.setVisibility(View.GONE);
                banLogo.setVisibility(View.GONE);
                moderatorLogo.setVisibility(View.GONE);
                break;
        }

        // Your own profile gets no follow/message or moderator actions. The camera icon appears
        // only for a normal logged-in user.
        if (isCurrentUser) {
            actionLayout.setVisibility(View.GONE);
            moderatorActionView.setVisibility(View.GONE);
            if (forumStatus.isNormalLoginUser())
                cameraIcon.setVisibility(View.VISIBLE);
            else
                cameraIcon.setVisibility(View.GONE);
        } else {
            cameraIcon.setVisibility(View.GONE);
            if (forumUser.isOnline()) {
                onlineStatusIcon.setVisibility(View.VISIBLE);
                onlineStatusIcon.setImageResource(R.drawable.online);
            } else {
                onlineStatusIcon.setVisibility(View.GONE);
            }

            // The message button is hidden only when logged out and at least one chat condition
            // fails. For example, logged in with a null followBean shows it. Logged out, it needs
            // a followBean with isTid, isCanChat and isChatPriority all true.
            if ((!forumStatus.isLogin()) && (null == followBean || !followBean.isTid() ||
                    !followBean.isCanChat() || !followBean.isChatPriority())) {
                messageLayout.setVisibility(View.GONE);
            } else {
                messageLayout.bringToFront();
                messageLayout.setVisibility(View.VISIBLE);
            }

            actionLayout.setVisibility(View.VISIBLE);
            // Users who are not ignored and not blocked in either direction take this path. An
            // identity of unapproved, inactive or banned falls through to the moderator checks;
            // any other identity, such as "member", returns with the follow/message actions shown.
            if (!forumUser.isIgnoreUser() && (null == followBean || (!followBean.isBlocked() && !followBean.isBlocking()))) {
                boolean showModActionView;
                switch (!StringUtils.isEmpty(forumUser.getUserIdentity()) ?
                        forumUser.getUserIdentity() : "") {
                    case "unapproved":
                    case "inactive":
                    case "banned" :
                        showModActionView = true;
                        break;
                    default:
                        showModActionView = false;
                        break;
                }

                // Regular members keep the follow/message actions
                if (!showModActionView) {
                    actionLayout.setVisibility(View.VISIBLE);
                    moderatorActionView.setVisibility(View.GONE);
                    // Returning here skips the moderator section, which would otherwise hide
                    // actionLayout.
                    return;
                }
            }

            // An admin viewing an unapproved or inactive member gets a single approve button in
            // place of the follow/message actions.
            if ("admin".equals(forumStatus.getUserType()) && ("unapproved".equals(forumUser.getUserIdentity())
                    || "inactive".equals(forumUser.getUserIdentity()))) {
                actionLayout.setVisibility(View.GONE);
                moderatorActionView.setVisibility(View.VISIBLE);
                moderatorActionView.setText(MembershipStatusUtils.getActionLabel(context, forumUser.getUserIdentity()));
                moderatorActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menuListener must be a ProfileActionCallback; its profileActivity field
                        // supplies the fragment that shows the dialog.
                        ProfileFragment fragment = ((ProfileActionCallback) menuListener).profileActivity;
                        fragment.showApproveDialog();
                    }
                });

            } else if ("banned".equals(forumUser.getUserIdentity()) && forumUser.isCanBan()
                    && (forumStatus.isXF() || forumStatus.tapatalkForum.isTtg())) {
                actionLayout.setVisibility(View.GONE);
                moderatorActionView.setVisibility(View.VISIBLE);
                moderatorActionView.setText(MembershipStatusUtils.getActionLabel(context, forumUser.getUserIdentity()));
                moderatorActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ProfileActionCallback) menuListener).profileActivity.showLiftBanDialog();
                    }
                });

            } else {
                // Every other case hides all actions. This includes ignored or blocked users, even
                // with a regular identity, and banned members the viewer cannot unban.
                moderatorActionView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike bindUser, this method does not touch the online icon or role logos, and it always
     * shows the status icon.
     */
    public void bindPublicProfile(PublicProfilesBean publicProfile, boolean isCurrentUser){
        moderatorActionView.setVisibility(View.GONE);
        usernameView.setText(publicProfile.getUserName());
        descriptionView.setVisibility(View.GONE);
        postLayout.setVisibility(View.GONE);
        // The avatar URL is passed to the loader without an empty check, with the theme's default
        // avatar as the placeholder.
        ImageLoader.loadImage(publicProfile.getAvatar(), avatarView, ThemeSettings.isLightTheme(context)?R.drawable.default_avatar:R.drawable.default_avatar_dark);
        // Follower and following counts are shown only when the profile is public; otherwise the
        // whole content area is hidden.
        if (publicProfile.isPublicProfilesEnable()) {
            contentLayout.setVisibility(View.VISIBLE);
            if (publicProfile.getFollowerCount() == 0) {
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followersLayout.setEnabled(false);
            } else {
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followerCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followersLayout.setEnabled(true);
            }

            if (publicProfile.getFollowingCount() == 0) {
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.grey_cccc) :
                        context.getResources().getColor(R.color.follow_disable_dark));
                followingLayout.setEnabled(false);
            } else {
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followingCountView.setTextColor(darkTheme ? context.getResources().getColor(R.color.text_black) :
                        context.getResources().getColor(R.color.text_white));
                followingLayout.setEnabled(true);
            }

            followerCountView.setText(androidx.core.app.AppHelpers.formatCount(publicProfile.getFollowerCount()));
            followingCountView.setText(androidx.core.app.AppHelpers.formatCount(publicProfile.getFollowingCount()));
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        boolean isVip = !StringUtils.isEmpty(publicProfile.getVip()) && !"0".equals(publicProfile.getVip());
        // The status icon is always shown for public profiles: the VIP badge, with a purchase
        // click bound through VipPurchaseManager, or profile_logo otherwise.
        profileStatusIcon.setVisibility(View.VISIBLE);
        if (isVip) {
            profileStatusIcon.setImageResource(R.drawable.ic_vip);
            VipPurchaseManager.bindPurchaseClick(context, profileStatusIcon);
        } else {
            profileStatusIcon.setImageResource(R.drawable.profile_logo);
        }

        if(publicProfile.isFollowing()) {
            followIcon.setImageResource(R.drawable.profile_ac_follow);
            followText.setText(context.getString(R.string.following));
        } else {
            followIcon.setImageResource(R.drawable.profile_ac_followed);
            followText.setText(context.getString(R.string.follow));
        }

        // Unlike bindUser, the camera appears for your own profile without checking the login
        // type.
        if(isCurrentUser){
            cameraIcon.setVisibility(View.VISIBLE);
        } else {
            cameraIcon.setVisibility(View.GONE);
        }

        // Actions are hidden when either side has blocked the other or the profile is your own.
        if(publicProfile.isBlocked() || publicProfile.isBlocking() || isCurrentUser){
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
        }
    }
}
