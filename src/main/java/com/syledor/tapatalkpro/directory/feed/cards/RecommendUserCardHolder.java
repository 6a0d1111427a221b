/*
 * Shows a feed card listing recommended users in a nested vertical RecyclerView. The constructor
 * finds the views and leaves the card in a placeholder state. setRecommendData or setTitle fills
 * the header, and updateUsers copies the user list, reveals the list and creates or refreshes the
 * inner adapter. The inner UserListAdapter and UserViewHolder read the outer fields users,
 * forumStatus, isGlobal and followMode directly. Follow taps and the select-all button change the
 * UserBean flags locally, send a request and redraw every row. updateUsers must run before the
 * select-all button is tapped, because its handler uses users and adapter.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.api.FollowUsers;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class RecommendUserCardHolder extends RecyclerView.ViewHolder {
    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<UserBean> users;
    private UserListAdapter adapter;

    private TextView titleView;
    private TextView selectAllButton;
    private ImageView moreActionIcon;
    private View blankView;

    /**
     * setRecommendData sets isGlobal, and bindUser reads it. isDarkTheme is set once in the
     * constructor and picks the colours and icons for the header and the rows.
     */
    private boolean isGlobal, isDarkTheme;
    private boolean followMode;

    private ForumStatus forumStatus;

    /**
     * context is declared as an Activity here, which is why the row click handler can cast it back
     * to Activity when it opens a profile.
     */
    public RecommendUserCardHolder(Activity context, View itemView, boolean followMode) {
        super(itemView);

        this.context = context;
        // The flag takes the result of ThemeSettings.isLightTheme. When the flag is true, the card
        // uses text_black_3b for the title, more_action_icon and the default_avatar row styling.
        // When it is false, it uses the white, dark-icon and default_avatar_dark variants.
        isDarkTheme = ThemeSettings.isLightTheme(context);
        this.followMode = followMode;

        recyclerView = itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        titleView = itemView.findViewById(R.id.google_trending_group_title);
        titleView.setTextColor(ContextCompat.getColor(this.context, isDarkTheme ? R.color.text_black_3b : R.color.all_white));
        selectAllButton = itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        moreActionIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);

        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        blankView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // actions
        selectAllButton.setVisibility(View.VISIBLE);
        moreActionIcon.setVisibility(View.VISIBLE);
        moreActionIcon.setImageResource(isDarkTheme ? R.drawable.more_action_icon : R.drawable.more_action_icon_dark);
        TkUtils.hideKeyboard(this.context, selectAllButton);
        // Joins the IDs of all listed users into one string and follows them in a single request.
        // If the joined string is empty, nothing happens.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fuidList = StringUtils.joinFuids(users);
                if (!StringUtils.isEmpty(fuidList)) {
                    new FollowUsers(context).followUsers(fuidList, new FollowUsers.FollowCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (response != null) {
                                response.isStatusOk();
                            }
                        }
                    });
                    // local update
                    for (UserBean bean : users) {
                        bean.setIsFollowing(true);
                    }
                    selectAllButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);

        // update visibility
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        moreActionIcon.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    public void setRecommendData(FeedRecommendDataModel data) {
        // Any forum ID other than "global" gives a forum-specific title. For example, forum name
        // "Cars" fills top_users_in with "CARS". The global case upper-cases the whole
        // opinion_leaders_to_follow string instead.
        if (!"global".equals(data.getForumID())) {
            titleView.setText(context.getString(R.string.top_users_in, data.getForumName().toUpperCase()));
            isGlobal = false;
        } else {
            titleView.setText(context.getString(R.string.opinion_leaders_to_follow).toUpperCase());
            isGlobal = true;
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    private View placeholderView;

    /**
     * data must not be null, because it is passed to the ArrayList copy constructor without a
     * check. An empty list does not reveal anything, so the placeholder state from the constructor
     * stays. Copying means later changes to the caller's list do not reach the adapter until
     * updateUsers is called again.
     */
    public void updateUsers(ArrayList<UserBean> data, ForumStatus status) {
        forumStatus = status;
        if (StringUtils.hasItems(data)) {
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            moreActionIcon.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        this.users = new ArrayList<>(data);
        // update visibility
        if (users.size() == 1) selectAllButton.setVisibility(View.GONE);
        else selectAllButton.setVisibility(View.VISIBLE);

        // The first call creates the adapter and attaches it. Later calls only notify it, because
        // the adapter reads the users field, which now points to the fresh copy.
        if (adapter == null) {
            adapter = new UserListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        TkUtils.hideKeyboard(context, selectAllButton);
    }

    /**
     * Has no list of its own. Item count and binding always follow the outer users field, so
     * replacing that field and notifying is enough to refresh the rows.
     */
    private class UserListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.bindUser(users.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_person_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        FollowButton followButton;
        TextView usernameView;
        ImageView vipIcon;
        TextView forumNameView;
        ImageView tapaUserIcon;
        View dividerView;
        RelativeLayout contentLayout;
        int defaultAvatarRes;

        /**
         * Rows start with the follow button and the user-type icon hidden. The theme flag decides
         * the row background, text and divider colours, and the default avatar that bindUser uses
         * while an image loads.
         */
        public UserViewHolder(View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.person_item_content);
            avatarView = itemView.findViewById(R.id.person_item_avatar);
            followButton = itemView.findViewById(R.id.person_item_follow);
            usernameView = itemView.findViewById(R.id.person_item_username);
            vipIcon = itemView.findViewById(R.id.person_item_vip_img);
            forumNameView = itemView.findViewById(R.id.person_item_forum_name);
            tapaUserIcon = itemView.findViewById(R.id.person_item_tapauser_img);
            dividerView = itemView.findViewById(R.id.person_item_divider);

            StringUtils.hasFollowFeature();

            followButton.setVisibility(View.GONE);
            tapaUserIcon.setVisibility(View.GONE);

            if (isDarkTheme) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.text_white));
                usernameView.setTextColor(context.getResources().getColor(R.color.black_2c2e));
                dividerView.setBackgroundColor(context.getResources().getColor(R.color.grey_dcdc));
                defaultAvatarRes = R.drawable.default_avatar;
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.black_2c2e));
                usernameView.setTextColor(context.getResources().getColor(R.color.text_white));
                dividerView.setBackgroundColor(context.getResources().getColor(R.color.background_black_3e));
                defaultAvatarRes = R.drawable.default_avatar_dark;
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the row is detached or waiting
                    // for layout. Indexing users with it would throw, so the click is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) { return; }

                    UserBean user = users.get(position);
                    // Opens the tapped user's forum profile, passing the forum id, the user id as
                    // a string, the username and the avatar URL, with the header shown.
                    OpenForumProfileBuilder builder = new OpenForumProfileBuilder((Activity) context, user.getFid());
                    builder.setUserId(String.valueOf(user.getFuid()));
                    builder.setUserName(user.getForumUsername());
                    builder.setSearchName(user.getForumAvatarUrl());
                    builder.setShowHeader(true);
                    builder.launch();
                }
            });

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) { return; }

                    UserBean user = users.get(position);

                    // Flips the bean's follow flag first and then sends the matching request.
                    // Unfollow goes through FollowRequester and follow goes through FollowManager,
                    // both with the card's current forumStatus. Both callbacks are null, so the
                    // outcome is not reported back here.
                    if (user.isFollowing()) {
                        user.setIsFollowing(false);
                        new FollowRequester(context, forumStatus).unfollowUser(user.getFid() + "", user.getFuid() + "", user.getAuid() + "",null);
                    } else {
                        user.setIsFollowing(true);
                        new FollowManager(context, forumStatus).followUserByIds(
                                user.getFid() + "", user.getFuid() + "", user.getAuid() + "", user.getForumUsername(),
                                0, "", false,null);
                    }
                    // Redraws every row rather than just this one, which also refreshes the follow
                    // buttons of the other rows.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        public void bindUser(UserBean user) {
            ImageLoader.loadImage(user.getForumAvatarUrl(), avatarView, defaultAvatarRes);
            usernameView.setText(user.getForumUsername());

            // The forum name line appears only on the global card outside follow mode. A
            // forum-specific card, or follow mode, hides it.
            if (isGlobal && !followMode) {
                forumNameView.setVisibility(View.VISIBLE);
                forumNameView.setText(user.getForumName());
            } else forumNameView.setVisibility(View.GONE);

            // VIP status takes precedence: a VIP user shows only the VIP icon, which also opens
            // the purchase flow on tap. Only non-VIP users can show the tapa-user icon.
            if (user.isVip()) {
                vipIcon.setVisibility(View.VISIBLE);
                tapaUserIcon.setVisibility(View.GONE);
                VipPurchaseManager.bindPurchaseClick(context, vipIcon);
            } else {
                vipIcon.setVisibility(View.GONE);
                if (user.isTapaUser()) tapaUserIcon.setVisibility(View.VISIBLE);
                else tapaUserIcon.setVisibility(View.GONE);
            }

            // In follow mode with a forumStatus set, the follow state comes from
            // FollowDataManager, keyed by forum id, the parsed forum user id and the row's fuid.
            // Otherwise it comes from DaoManager's stored state for the bean.
            followButton.setFollow(followMode && forumStatus != null ?
                    FollowDataManager.isFollowingUser(forumStatus.getId(), StringUtils.parseInt(forumStatus.getUserId()), user.getFuid())
                    : DaoManager.getInstance().isFollowing(user));
        }
    }

    /**
     * Exposes the more-action icon and the select-all button so callers can attach their own
     * handlers. The constructor hides the icon until updateUsers receives users.
     */
    public ImageView getMoreActionIcon() {
        return moreActionIcon;
    }

    public TextView getSelectAllButton() {
        return selectAllButton;
    }

    public boolean isFollowMode() {
        return followMode;
    }
}
