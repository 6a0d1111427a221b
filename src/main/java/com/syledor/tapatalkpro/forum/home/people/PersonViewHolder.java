/*
 * Holds the views of one person row in a RecyclerView and fills them from a UserBean. The listener
 * constructor wires row and follow-button clicks so they report the last bound user and the
 * adapter position. bind sets the VIP or Tapatalk-user badge, the online dot, a secondary line
 * chosen by type, the admin or mod logo, and the follow button. In accept mode the follow button
 * reflects approval instead of following. bindHideOnlineStatus sets a flag before binding.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.cards.CardActionWithDataListener;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PersonViewHolder extends RecyclerView.ViewHolder {
    Context context;
    ImageView avatar;
    public FollowButton followButton;
    TextView username;
    TextView forumName;
    ImageView vipIcon;
    ImageView tapaUserIcon;
    ImageView adminLogo;
    ImageView moderatorLogo;
    ImageView onlineIcon;
    private UserBean user;
    /**
     * Set by bindHideOnlineStatus and never cleared in this class, so once set it hides the online
     * dot for every later bind of this holder.
     */
    private boolean hideOnlineStatus = false;
    int defaultAvatarRes;
    int forumId;


    public PersonViewHolder(View itemView, int forumId) {
        super(itemView);
        context = itemView.getContext();
        avatar = (ImageView) itemView.findViewById(R.id.person_item_avatar);
        followButton = (FollowButton) itemView.findViewById(R.id.person_item_follow);
        username = (TextView) itemView.findViewById(R.id.person_item_username);
        forumName = (TextView) itemView.findViewById(R.id.person_item_forum_name);
        vipIcon = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
        tapaUserIcon = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);
        adminLogo = (ImageView) itemView.findViewById(R.id.admin_logo);
        moderatorLogo = (ImageView) itemView.findViewById(R.id.moderator_logo);
        onlineIcon = (ImageView) itemView.findViewById(R.id.onlineStatus);
        defaultAvatarRes = ThemeSettings.isDarkTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
        this.forumId = forumId;

    }

    /**
     * Adds click handling on top of the view lookups; the plain constructor leaves row and
     * follow-button clicks unhandled.
     */
    public PersonViewHolder(View itemView, int forumId, final CardActionWithDataListener listener) {
        this(itemView, forumId);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition() is -1 (RecyclerView.NO_POSITION) while the holder is
                // detached from its adapter, so stale clicks are dropped; user is whatever bind
                // stored last.
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onCardActionWithData(CardActionName.Forum_Feed_OnlineUser_ItemClickAction, user,
                            getAdapterPosition());
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button flips its own state first, even with no listener, and the listener is
                // then told which user to act on.
                followButton.setFollow(!followButton.isFollowing());
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onCardActionWithData(CardActionName.Forum_Feed_OnlineUser_FollowClickAction, user,
                            getAdapterPosition());
                }
            }
        });

    }

    public void bindHideOnlineStatus(UserBean user, String forumUrl, String username, int type, boolean shouldShowAccept) {
        hideOnlineStatus = true;
        bind(user, forumUrl, username, type, shouldShowAccept);

    }

    public void bind(UserBean user, String forumUrl, String username, int type, boolean shouldShowAccept) {
        // A null user returns early and leaves the views and the stored user from the previous
        // bind.
        if (user == null) {
            return;
        }

        // Stored for the click handlers, which report it together with the position.
        this.user = user;

        ImageLoader.load(forumId, String.valueOf(user.getFuid()), user.getForumAvatarUrl(), avatar, defaultAvatarRes);

        this.username.setText(user.getForumUsername());

        // VIP takes precedence over the Tapatalk-user badge: a VIP row hides tapaUserIcon whatever
        // isTapaUser() returns.
        if (user.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
            tapaUserIcon.setVisibility(View.GONE);
            vipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VipPurchaseManager.bindPurchaseClick(context, vipIcon);
                }
            });
        } else {
            vipIcon.setVisibility(View.GONE);

            if (user.isTapaUser()) {
              tapaUserIcon.setVisibility(View.VISIBLE);
            } else {
                tapaUserIcon.setVisibility(View.GONE);
            }
        }

        if (!hideOnlineStatus && user.isOnline()) {
            onlineIcon.setVisibility(View.VISIBLE);
            onlineIcon.setImageResource(R.drawable.online);
        } else {
            onlineIcon.setVisibility(View.GONE);
        }

        // type picks the secondary line: 0 gives the forum name, 1 the email, 2 the last activity,
        // and 3 the account status or last activity. Any other value has no case, so forumName
        // keeps the text from the previous bind, and the visibility check below follows that old
        // text.
        String lastActivity = "";
        switch (type) {
            case 2:
                if (!StringUtils.isEmpty(user.getLastActivity())) {
                    forumName.setText(user.getLastActivity());
                } else if (user.getLastActivityTime() != null && !user.getLastActivityTime().equals(new Date(0))) {
                    forumName.setText(context.getString(R.string.last_active_time, androidx.core.app.AppHelpers.formatRelativeTime(context, StringUtils.toTimestamp(user.getLastActivityTime()))));
                } else {
                    forumName.setText(lastActivity);
                }
                break;
            case 1:
                lastActivity = user.getEmail();
                forumName.setText(lastActivity);
                break;
            case 0:
                lastActivity = user.getForumName();
                forumName.setText(lastActivity);
                break;
            case 3:
                //banned, inactive and unapproved users get a status description instead of their last activity

                switch (user.getUserIdentity()) {
                    case "banned":
                        lastActivity = context.getString(R.string.banned_descp);

                        break;

                    case "inactive":
                        lastActivity = context.getString(R.string.inactive_descp);


                        break;

                    case "unapproved":
                        lastActivity = context.getString(R.string.pending_descp);

                        break;

                    // Identities other than the three above fall back to the activity text, then
                    // to a relative time built from the last activity date.
                    default:
                        if (!StringUtils.isEmpty(user.getLastActivity())) {
                            lastActivity = user.getLastActivity();
                        } else {
                            try {
                                Date date = user.getLastActivityTime();
                                // a missing or epoch date leaves the line empty
                                if (date == null) {
                                    // This break leaves the inner switch with lastActivity still
                                    // empty, so setText below clears the line and it gets hidden.
                                    break;
                                }
                                Calendar calendar = Calendar.getInstance();
                                // Reading the year in GMT catches Date(0) whatever the device zone
                                // is; any date in 1970 GMT is skipped the same way.
                                calendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                                calendar.setTime(date);
                                if (calendar.get(Calendar.YEAR) == 1970)
                                   break;
                            } catch (Exception e) {
                            }
                            // Reached when the date is present and not in 1970, or when the year
                            // check threw.
                            lastActivity = context.getString(R.string.last_active_time, androidx.core.app.AppHelpers.formatRelativeTime(context, StringUtils.toTimestamp(user.getLastActivityTime())));
                        }
                }

                forumName.setText(lastActivity);
                break;
        }

        // Visibility follows the final text; for example, type 1 with an empty email hides the
        // line.
        if (StringUtils.isEmpty(forumName.getText().toString())) {
            forumName.setVisibility(View.GONE);
        } else {
            forumName.setVisibility(View.VISIBLE);
        }

        // Only "admin" and "mod" get a logo, and at most one logo shows.
        switch (user.getUserIdentity()) {
            case "admin":
                adminLogo.setVisibility(View.VISIBLE);
                moderatorLogo.setVisibility(View.GONE);
                break;

            case "mod":
                adminLogo.setVisibility(View.GONE);
                moderatorLogo.setVisibility(View.VISIBLE);
                break;

            default:
                adminLogo.setVisibility(View.GONE);
                moderatorLogo.setVisibility(View.GONE);
        }

        // In accept mode the button shows the approval state and its visibility is not changed
        // here, so it keeps whatever the previous bind set.
        if (shouldShowAccept) {

            followButton.setFollow(user.isApproved());
        } else {
            // Hides the button on the row whose name matches the username argument, and when the
            // user is blocking or blocked.
            if (user.getForumUsername().equals(username) || user.isBlocking() || user.isBlocked()) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }

            // The follow state comes from FollowDataManager, keyed by this holder's forumId, the
            // forum id parsed from forumUrl, and the user's fuid.
            followButton.setFollow(FollowDataManager.isFollowingUser(this.forumId, StringUtils.parseForumId(forumUrl), user.getFuid()));
        }
    }
}
