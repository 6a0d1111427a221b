/*
 * Turns a list of EntryProfileItem entries into the rows of a profile screen. getItemViewType maps
 * each item's type ordinal to a view-type number, onCreateViewHolder picks a holder class and
 * layout for that number, and onBindViewHolder fills the holder from the UserSession and
 * UserProfile singletons rather than from the item itself. The adapter owns the items list, but
 * holders and click listeners read it to find the clicked entry and pass it to the fragment held
 * in the callback. Row, avatar, camera, resend and follow clicks all reach EntryProfileFragment
 * through that callback, so it must be an EntryProfileFragmentCallback. The sign-in card starts
 * ObJoinActivity directly instead.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.directory.follow.FollowListActivity;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.DoubleSizeImageTarget;
import com.syledor.tapatalkpro.view.TkDividerView;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class EntryProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and passed by reference to the profile and image-text holders and read by
     * ItemClickListener, so every click resolves against whatever the list holds at that moment;
     * code that changes it must notify the adapter.
     */
    public ArrayList<EntryProfileItem> items;
    /**
     * Package-private so ItemClickListener can reach the fragment; every use in this file casts it
     * to EntryProfileFragmentCallback.
     */
    ProfileAdapterCallback             callback;
    private LayoutInflater inflater;
    /**
     * Supplies resources, strings and theme checks while binding, and LoginClickListener reads it
     * to start the join screen.
     */
    Activity               activity;

    /**
     * Starts with an empty item list, so no rows appear until the owner fills items and notifies
     * the adapter.
     */
    public EntryProfileAdapter(Activity activity, ProfileAdapterCallback callback) {
        this.callback = callback;
        this.activity = activity;
        items = new ArrayList<>();
        // The inflater is fetched once from the activity and reused for every holder this adapter
        // creates.
        inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Apart from the view type, binding reads only session and profile state and never the item's
     * own data, so changes in login, VIP status, e-mail or follow counts appear only after the
     * affected rows are bound again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
            case 1:
            case 2:
                // The cast holds because onCreateViewHolder builds ProfileInfoViewHolder for
                // exactly these three view types.
                ProfileInfoViewHolder profileInfoViewHolder = (ProfileInfoViewHolder) holder;
                // View type 2 shows the confirm block with the fixed profile_notid_detail_text and
                // without the resend row; below, it also keeps the default avatar and always hides
                // the VIP badge.
                if (itemViewType == 2) {
                    profileInfoViewHolder.usernameText.setTextColor(
                            activity.getResources().getColor(R.color.orange_f0642c));
                    profileInfoViewHolder.confirmEmailLayout.setVisibility(View.VISIBLE);
                    profileInfoViewHolder.resendEmailLayout.setVisibility(View.GONE);
                    profileInfoViewHolder.confirmDescriptionText.setVisibility(View.VISIBLE);
                    profileInfoViewHolder.confirmDescriptionText.setText(R.string
                            .profile_notid_detail_text);
                } else if (itemViewType == 1) {
                    profileInfoViewHolder.usernameText.setTextColor(
                            activity.getResources().getColor(R.color.orange_f0642c));
                    profileInfoViewHolder.confirmDescriptionText.setVisibility(View.VISIBLE);
                    profileInfoViewHolder.confirmEmailLayout.setVisibility(View.VISIBLE);
                    profileInfoViewHolder.resendEmailLayout.setVisibility(View.VISIBLE);
                    String confirmText = String.format(activity.getResources().getString(R.string.me_profile_confrim_email), UserSession.getInstance().getEmail());
                    profileInfoViewHolder.confirmDescriptionText.setText(confirmText);
                } else
                {
                    // View type 0 uses the theme's normal name colour and hides all three confirm
                    // views; each branch sets every one of these visibilities itself, so nothing
                    // depends on the layout's defaults.
                    if (ThemeSettings.isLightTheme(activity)) {
                        profileInfoViewHolder.usernameText.setTextColor(
                                activity.getResources().getColor(R.color.dark_222222));
                    } else {
                        profileInfoViewHolder.usernameText.setTextColor(
                                activity.getResources().getColor(R.color.all_white));
                    }
                    profileInfoViewHolder.confirmDescriptionText.setVisibility(View.GONE);
                    profileInfoViewHolder.resendEmailLayout.setVisibility(View.GONE);
                    profileInfoViewHolder.confirmEmailLayout.setVisibility(View.GONE);
                }
                String upperGuestLabel = activity.getString(R.string.fav_guest_label).toUpperCase();
                // Type 2 never loads a remote avatar; the other types load the profile's avatar
                // URL with the themed default as placeholder, drawn through DoubleSizeImageTarget.
                if (itemViewType == 2) {
                    profileInfoViewHolder.avatarImage.setImageResource(ThemeUtil.getThemedResource(activity, R.drawable.default_profile_avatar, R.drawable.default_profile_avatar_dark));
                } else {
                    ImageLoader.loadImage(UserProfile.getInstance(activity).getAvatarUrl(), profileInfoViewHolder.avatarImage, ThemeUtil.getThemedResource(activity, R.drawable.default_profile_avatar, R.drawable.default_profile_avatar_dark), new DoubleSizeImageTarget(profileInfoViewHolder.avatarImage));
                }

                // Falls back in two steps: a logged-in user sees the username, a guest sees the
                // guest label, and a silent login that is not logged in leaves the name empty.
                String username = "";
                if (UserSession.getInstance().isLoggedIn()) {
                    username = UserSession.getInstance().getUsername();
                } else if (!UserSession.getInstance().isSilentLogin()) {
                    username = activity.getString(R.string.fav_guest_label);
                }
                profileInfoViewHolder.usernameText.setText(username);

                // The badge is shown and bound to the purchase flow only for a VIP session outside
                // type 2; otherwise it is hidden so a rebound holder does not keep a badge from an
                // earlier bind.
                if (itemViewType != 2 && UserSession.getInstance().isVip()) {
                    profileInfoViewHolder.vipImage.setVisibility(View.VISIBLE);
                    profileInfoViewHolder.vipImage.setImageResource(R.drawable.ic_vip);
                    VipPurchaseManager.bindPurchaseClick(activity, profileInfoViewHolder
                            .vipImage);
                } else {
                    profileInfoViewHolder.vipImage.setVisibility(View.GONE);
                }

                break;
            case 3:
                FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                // Counts come from the UserProfile singleton. A count of zero greys both the
                // number and its label, and the light and dark themes use different greys and
                // normal colours.
                UserProfile userProfile = UserProfile.getInstance(activity);

                if (ThemeSettings.isLightTheme(activity)) {
                    if (userProfile.getFollowingCount() == 0) {
                        followViewHolder.followingNumber.setTextColor(
                                activity.getResources().getColor(R.color.grey_cccc));
                        followViewHolder.followingText.setTextColor(
                                activity.getResources().getColor(R.color.grey_cccc));
                    } else {
                        followViewHolder.followingNumber.setTextColor(
                                activity.getResources().getColor(R.color.text_black));
                        followViewHolder.followingText.setTextColor(
                                activity.getResources().getColor(R.color.text_gray_a8));
                    }
                    if (userProfile.getFollowerCount() == 0) {
                        followViewHolder.followerNumber.setTextColor(
                                activity.getResources().getColor(R.color.grey_cccc));
                        followViewHolder.followerText.setTextColor(
                                activity.getResources().getColor(R.color.grey_cccc));
                    } else {
                        followViewHolder.followerNumber.setTextColor(
                                activity.getResources().getColor(R.color.text_black));
                        followViewHolder.followerText.setTextColor(
                                activity.getResources().getColor(R.color.text_gray_a8));
                    }
                } else {
                    if (userProfile.getFollowingCount() == 0) {
                        followViewHolder.followingNumber.setTextColor(
                                activity.getResources().getColor(R.color.follow_disable_dark));
                        followViewHolder.followingText.setTextColor(
                                activity.getResources().getColor(R.color.follow_disable_dark));
                    } else {
                        followViewHolder.followingNumber.setTextColor(
                                activity.getResources().getColor(R.color.text_white));
                        followViewHolder.followingText.setTextColor(
                                activity.getResources().getColor(R.color.text_gray_a8));
                    }
                    if (userProfile.getFollowerCount() == 0) {
                        followViewHolder.followerNumber.setTextColor(
                                activity.getResources().getColor(R.color.follow_disable_dark));
                        followViewHolder.followerText.setTextColor(
                                activity.getResources().getColor(R.color.follow_disable_dark));
                    } else {
                        followViewHolder.followerNumber.setTextColor(
                                activity.getResources().getColor(R.color.text_white));
                        followViewHolder.followerText.setTextColor(
                                activity.getResources().getColor(R.color.text_gray_a8));
                    }
                }
                followViewHolder.followerNumber.setText(
                        AppHelpers.formatCount(userProfile.getFollowerCount()));
                followViewHolder.followingNumber.setText(
                        AppHelpers.formatCount(userProfile.getFollowingCount()));
                // A disabled area does not deliver its click, so each list screen opens only when
                // its count is above zero; for example, 0 followers and 12 following leaves only
                // the following area active.
                followViewHolder.followerArea.setEnabled(userProfile.getFollowerCount() > 0);
                followViewHolder.followingArea.setEnabled(userProfile.getFollowingCount() > 0);
                break;
            case 4:
            case 5:
            case 23:
                // The three spacer types share one holder class and differ only in height: type 4
                // is 10dp, type 5 is 14dp and type 23 is 16dp, converted to pixels for the
                // activity's display.
                SpacerViewHolder spacerViewHolder = (SpacerViewHolder) holder;
                int itemHeight = 0;
                if (itemViewType == 4) {
                    itemHeight = AppHelpers.dpToPx(activity, 10.0F);
                } else if (itemViewType == 5) {
                    itemHeight = AppHelpers.dpToPx(activity, 14.0F);
                } else if (itemViewType == 23) {
                    itemHeight = AppHelpers.dpToPx(activity, 16.0F);
                }
                // Width always fills the parent; only the height chosen above varies between
                // spacer types.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                spacerViewHolder.spacerView.setLayoutParams(params);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 24:
            case 25:
            case 26:
                // Each image-text row gets a label and an icon chosen by view type.
                // ThemeUtil.getThemedResource picks the light or dark drawable of each pair, and
                // case 14 passes the same drawable twice so it looks the same in both themes.
                ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
                String imageText = "";
                // Stays 0 if no case below matches, and setting resource 0 leaves the icon with no
                // image.
                int imageResource = 0;
                switch (itemViewType) {
                    case 6:
                        imageText = activity.getString(R.string.Settings);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.ic_profile_setting, R.drawable.ic_profile_setting_dark);
                        break;
                    case 7:
                        imageText = activity.getString(R.string.connect_us);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.contact_us_icon, R.drawable.contact_us_dark_icon);
                        break;
                    case 8:
                        imageText = activity.getString(R.string.settings_vip);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.vip_icon, R.drawable.vip_dark_icon);
                        break;
                    case 9:
                        imageText = activity.getString(R.string.settings_pushnotifications);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.ic_profile_notification, R.drawable
                                .ic_profile_notification_dark);
                        break;
                    case 10:
                        imageText = activity.getString(R.string.settings_edit_feed);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.ic_feedsetting, R.drawable.ic_feedsetting_dark);
                        break;
                    case 11:
                        imageText = activity.getString(R.string.edit_profile);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.my_post_icon, R.drawable
                                .my_post_dark_icon);
                        break;
                    case 13:
                        imageText = activity.getString(R.string.ics_slidingmenu_signout);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.sign_out_icon, R.drawable.sign_out_dark_icon);
                        break;
                    case 14:
                        imageText = activity.getString(R.string.settings_create_forum_text);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.pb_icon, R.drawable
                                .pb_icon);
                        break;
                    case 18:
                        imageText = activity.getString(R.string.my_posts);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.my_post_icon, R.drawable
                                .my_post_dark_icon);
                        break;
                    case 19:
                        imageText = activity.getString(R.string.my_history);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.my_history_icon, R.drawable
                                .my_history_dark_icon);
                        break;
                    case 20:
                        imageText = activity.getString(R.string.my_resourse);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.my_resources_icon, R.drawable
                                .my_resources_dark_icon);
                        break;
                    case 24:
                        imageText = activity.getString(R.string.tell_a_friend);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.tell_a_friend, R.drawable.tell_a_friend_dark);
                        break;
                    case 25:
                        imageText = activity.getString(R.string.my_groups);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.profile_icon_groups, R.drawable
                                .profile_icon_groups_dark);
                        break;
                    case 26:
                        imageText = activity.getString(R.string.my_account);
                        imageResource = ThemeUtil.getThemedResource(activity, R.drawable.my_account, R.drawable
                                .my_account_dark);
                        break;
                }

                imageTextViewHolder.titleText.setText(imageText);
                imageTextViewHolder.iconImage.setImageResource(imageResource);
                break;
            case 11:
            case 12:
                // Plain-text rows have no icon; type 12 shows the app version from
                // StringUtils.getVersionName inside the app_version text.
                PlainTextViewHolder plainTextViewHolder = (PlainTextViewHolder) holder;
                String plainText = "";
                switch (itemViewType) {
                    case 6:
                        plainText = activity.getString(R.string.Settings);
                        break;
                    case 7:
                        plainText = activity.getString(R.string.connect_us);
                        break;
                    case 8:
                        plainText = activity.getString(R.string.settings_upgrade_vip);
                        break;
                    case 11:
                        plainText = activity.getString(R.string.edit_profile);
                        break;
                    case 12:
                        plainText = activity.getString(
                                R.string.app_version, StringUtils.getVersionName(activity));
                        break;
                    case 13:
                        plainText = activity.getString(R.string.ics_slidingmenu_signout);
                        break;
                    case 14:
                        plainText = activity.getString(R.string.settings_create_forum_text);
                        break;
                }
                plainTextViewHolder.plainText.setText(plainText);
                // The listener is attached here rather than in the holder and captures the
                // position of this bind, so the row keeps that index until it is bound again.
                plainTextViewHolder.contentLayout.setOnClickListener(new ItemClickListener(this,
                        position));
                break;
            case 17:
                // Type 17 is the only section view type, so its header always reads
                // settings_create_forum_group_title.
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                String sectionText = "";
                switch (itemViewType) {
                    case 17:
                        sectionText = activity.getString(R.string.settings_create_forum_group_title);
                        break;
                }
                sectionViewHolder.sectionText.setText(sectionText);
                break;
            case 21:
                // Uses the full version name, unlike the getVersionName call used by plain-text
                // type 12.
                AppVersionViewHolder appVersionViewHolder = (AppVersionViewHolder) holder;
                appVersionViewHolder.appVersionText.setText(activity.getString(R.string
                        .app_version, StringUtils.getFullVersionName(activity)));
                break;
            case 22:
                // The card's button starts the join flow tagged data_from_entry_profile, and a new
                // listener is set on every bind; the login text inside the card was wired at
                // creation with a different tag.
                SilentTidViewHolder silentTidViewHolder = (SilentTidViewHolder) holder;
                silentTidViewHolder.silentTidButton.setOnClickListener(new LoginClickListener(this));
                break;
        }
    }

    /**
     * The mapping depends on enum ordinals, so reordering or inserting item types shifts every
     * result. Anything above 26 falls through to 16, which is also what ordinal 18 returns.
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the ordinal of the item's type to a view type; unmapped ordinals fall back to a divider
        switch (items.get(position).getType().ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            // View-type numbers do not follow ordinal order: ordinal 6 becomes the 16dp spacer 23,
            // ordinal 7 becomes Settings row 6, and ordinal 13 becomes the groups row 25.
            case 6:
                return 23;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
            case 10:
                return 9;
            case 11:
                return 10;
            case 12:
                return 11;
            case 13:
                return 25;
            case 14:
                return 12;
            case 15:
                return 13;
            case 16:
                return 14;
            // Ordinals 17 and 18 give divider types 15 and 16, which onCreateViewHolder builds as
            // TkDividerView rows with nothing to bind.
            case 17:
                return 15;
            case 18:
                return 16;
            case 19:
                return 17;
            case 20:
                return 18;
            case 21:
                return 19;
            case 22:
                return 20;
            case 23:
                return 21;
            case 24:
                return 22;
            case 25:
                return 24;
            case 26:
                return 26;
        }
        return 16;
    }

    /**
     * One row per entry; no header or footer rows are added.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every number getItemViewType can return has a case here. The profile, image-text and follow
     * holders receive the callback, and the profile holder also receives its view type because it
     * wires different listeners for each type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                return new ProfileInfoViewHolder(inflater.inflate(
                        R.layout.me_item_profile_info, parent, false), items, viewType, callback);
            case 3:
                return new FollowViewHolder(inflater.inflate(R.layout
                        .me_item_follow_layout, parent, false), callback);
            case 4:
            case 5:
            case 23:
                return new SpacerViewHolder(inflater.inflate(R.layout.me_linear, parent, false));
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 24:
            case 25:
            case 26:
                return new ImageTextViewHolder(inflater.inflate(R.layout
                        .me_item_image_text, parent, false), items, callback);
            case 11:
            case 12:
                return new PlainTextViewHolder(inflater.inflate(R.layout
                        .profile_item_plain_text, parent, false));
            case 15:
            case 16:
                // RecyclerView.ViewHolder is abstract, so the divider needs an anonymous subclass;
                // it wraps a TkDividerView built in code, and onBindViewHolder never touches it.
                return new RecyclerView.ViewHolder(new TkDividerView(activity)) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            case 17:
                return new SectionViewHolder(inflater.inflate(R.layout
                        .profile_item_section, parent, false));
            case 21:
                return new AppVersionViewHolder(inflater.inflate(R.layout
                        .profile_item_version, parent, false));
            case 22:
                return new SilentTidViewHolder(activity, inflater.inflate(R.layout
                        .silenttidcard_layout, parent, false));
        }
        // Only reached for a view type that getItemViewType never returns.
        return null;
    }

    /**
     * Holder for the sign-in card; its login text opens the join screen tagged
     * data_from_entry_profile_login, while the card's button gets its listener on each bind.
     */
    static class SilentTidViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout silentTidButton;
        private TextView       loginText;

        public SilentTidViewHolder(final Activity activity, View view) {
            super(view);
            silentTidButton = (RelativeLayout) view.findViewById(R.id.silenttidcard_button);
            loginText = (TextView) view.findViewById(R.id.tv_login);
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the join screen from the activity passed at creation rather than the
                    // adapter's field, with no extra data.
                    ObJoinActivity.startJoin(activity, "data_from_entry_profile_login", null);
                }
            });
        }
    }

    static class AppVersionViewHolder extends RecyclerView.ViewHolder {
        public TtfTypeTextView appVersionText;

        public AppVersionViewHolder(View view) {
            super(view);
            appVersionText = (TtfTypeTextView) view.findViewById(R.id.profile_app_version);
            View contentView = view.findViewById(R.id.content);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionText;

        public SectionViewHolder(View view) {
            super(view);
            sectionText = (TextView) view.findViewById(R.id.profile_item_section_tv);
            View contentView = view.findViewById(R.id.content);
        }
    }

    /**
     * Holds the clickable area and its label; no listener is set here, because onBindViewHolder
     * attaches an ItemClickListener for the bound position.
     */
    static class PlainTextViewHolder extends RecyclerView.ViewHolder {
        private View     contentLayout;
        private TextView plainText;

        public PlainTextViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.fl_content);
            plainText = (TextView) itemView.findViewById(R.id.profile_item_plain_text);
        }
    }

    /**
     * Label-and-icon row whose click is wired once at creation and looked up at click time, so one
     * listener serves every item the holder is later bound to.
     */
    static class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public TextView  titleText;
        public ImageView iconImage;
        private View contentLayout;

        public ImageTextViewHolder(View itemView, final ArrayList<EntryProfileItem> items, final ProfileAdapterCallback callback) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.fl_content);
            titleText = (TextView) itemView.findViewById(R.id.profile_item_image_text);
            iconImage = (ImageView) itemView.findViewById(R.id.profile_item_image_text_icon);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reading the position at click time keeps the lookup right after rows move.
                    // NO_POSITION comes back when the holder's adapter position cannot be
                    // determined, and returning early avoids calling items.get(-1).
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The fragment decides what the item does; the cast below throws
                    // ClassCastException if the callback is any other implementation.
                    EntryProfileItem item = items.get(position);
                    ((EntryProfileFragmentCallback) callback).fragment.handleItemClick(item);
                }
            });
        }
    }

    /**
     * Follower and following counters. Each area opens its matching list, and onBindViewHolder
     * enables an area only when its count is above zero.
     */
    static class FollowViewHolder extends RecyclerView.ViewHolder {
        private View     followerArea;
        private View     followingArea;
        private TextView followerNumber;
        private TextView followingNumber;
        private TextView followerText;
        private TextView followingText;

        public FollowViewHolder(View itemView, final ProfileAdapterCallback callback) {
            super(itemView);
            followerArea = itemView.findViewById(R.id.profile_item_follower_area);
            followingArea = itemView.findViewById(R.id.profile_item_following_area);

            followerNumber = (TextView) itemView.findViewById(R.id.profile_item_follower_number);
            followingNumber = (TextView) itemView.findViewById(R.id.profile_item_following_number);

            followerText = (TextView) itemView.findViewById(R.id.profile_item_follower_text);
            followingText = (TextView) itemView.findViewById(R.id.profile_item_following_text);

            followingArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the session user id and the following count as UserProfile holds it
                    // at click time, which may differ from the number last bound to the row.
                    FollowListActivity.startFollowingList(((EntryProfileFragmentCallback) callback).fragment.activity, UserSession.getInstance().getUserId(), UserProfile.getInstance(((EntryProfileFragmentCallback) callback).fragment.activity).getFollowingCount());
                }
            });
            followerArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the following area, but opens the followers list with the follower
                    // count.
                    FollowListActivity.startFollowersList(((EntryProfileFragmentCallback) callback).fragment.activity, UserSession.getInstance().getUserId(), UserProfile.getInstance(((EntryProfileFragmentCallback) callback).fragment.activity).getFollowerCount());
                }
            });

        }
    }

    /**
     * Header holder for view types 0 to 2. The view type fixed at creation decides which listeners
     * exist, and this matches binding because RecyclerView reuses a holder only for the same view
     * type.
     */
    static class ProfileInfoViewHolder extends RecyclerView.ViewHolder {
        private View     contentLayout;
        private ImageView avatarImage;
        private ImageView cameraImage;
        private TtfTypeTextView usernameText;

        private ImageView vipImage;
        private LinearLayout confirmEmailLayout;
        private RelativeLayout resendEmailLayout;
        private TtfTypeTextView confirmDescriptionText;


        public ProfileInfoViewHolder(View itemView, final ArrayList<EntryProfileItem> items, final int viewType, final ProfileAdapterCallback callback) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.fl_content);
            avatarImage = (ImageView) itemView.findViewById(R.id.rv_avatar);
            cameraImage = (ImageView) itemView.findViewById(R.id.iv_camera);
            usernameText = (TtfTypeTextView) itemView.findViewById(R.id.ttv_username);

            vipImage = (ImageView) itemView.findViewById(R.id.profile_vip);
            confirmEmailLayout = (LinearLayout) itemView.findViewById(R.id.ll_confirm_email);
            resendEmailLayout = (RelativeLayout) itemView.findViewById(R.id.ll_resend_confirm_email);
            confirmDescriptionText = (TtfTypeTextView) itemView.findViewById(R.id.ttv_confirm_description);


            // Type 2 has no avatar listener and hides the camera button, so the image picker
            // cannot be opened from this header.
            if (viewType == 2) {
                avatarImage.setOnClickListener(null);
                cameraImage.setVisibility(View.GONE);
            } else {
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same click-time position check as the image-text rows; the header item
                        // is then forwarded to the fragment.
                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }

                        EntryProfileItem item = items.get(position);
                        ((EntryProfileFragmentCallback) callback).fragment.handleItemClick(item);
                    }
                });
                cameraImage.setVisibility(View.VISIBLE);
                cameraImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is checked only to drop clicks on a holder without a valid
                        // adapter position; the picker itself needs no item.
                        final int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ((EntryProfileFragmentCallback) callback).fragment.showImagePicker();
                    }
                });
                // Only type 1 headers show the resend row, so only they get its listener.
                if (viewType == 1) {
                    resendEmailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The order is: call AppHelpers.resendConfirmationEmail, show a toast containing the session email,
                            // then rebuild the list through refreshItemList.
                            AppHelpers.resendConfirmationEmail(((EntryProfileFragmentCallback) callback).fragment.activity);


                            String message=((EntryProfileFragmentCallback) callback).fragment.activity.getString(R.string.send_confirmemail_message,UserSession.getInstance().getEmail());
                            Toast.makeText(((EntryProfileFragmentCallback) callback).fragment.activity,message, Toast.LENGTH_SHORT).show();

                            ((EntryProfileFragmentCallback) callback).fragment.refreshItemList();

                        }
                    });
                }

            }


        }


    }

    /**
     * Empty marker type; every use in this file casts it to EntryProfileFragmentCallback to reach
     * the fragment.
     */
    public interface ProfileAdapterCallback {
    }

    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        private View spacerView;

        public SpacerViewHolder(View view) {
            // The cast needs the root of me_linear to be a LinearLayout; any other root type
            // throws ClassCastException when the holder is created.
            super((LinearLayout) view);
            spacerView = view.findViewById(R.id.view);
        }
    }

}
