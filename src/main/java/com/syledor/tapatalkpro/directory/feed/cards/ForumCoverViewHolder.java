/*
 * Binds one forum's status to a cover card: its name, short URL, icon, description,
 * follow/join/login/register buttons, header image, text colors, group-setting icon and
 * member-only notice. The constructor looks up the views once and tags each button with a
 * CardActionName, so one shared CardClickListener built on this holder can tell the clicks apart.
 * bindForum reads the ForumStatus and a stored forum record, then sets every visibility and color
 * it touches. Blog-only forums take a short path that returns early. Other forums decide header,
 * logo placement and buttons from login state, guest access and the stored favorite flag.
 * setLayoutMode arranges the logo and text block, and canEditGroup decides whether the setting
 * icon shows.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class ForumCoverViewHolder extends RecyclerView.ViewHolder {



    CardActionHandler feedListener;
    public ImageView bgImage;
    public View bgMask;
    public TextView host, description;
    public LinearLayout infoLayout, textInfoLayout;
    public ImageView logo;
    public TextView name;
    public ViewGroup actionLayout, signLayout;
    public TextView followButton, loginButton, registerButton, joinButton;
    /**
     * settingIcon, memberOnlyLayout and memberOnlyIcon are null-checked before each use, so the
     * item layout may leave them out; the other views are used without checks and must exist.
     */
    public ImageView settingIcon;
    public View memberOnlyLayout;
    public ImageView memberOnlyIcon;


    public ForumCoverViewHolder(View itemView, CardActionHandler feedListener) {
        super(itemView);
        this.feedListener = feedListener;
        bgImage = itemView.findViewById(R.id.forumfeed_bg);
        bgMask = itemView.findViewById(R.id.forumfeed_bg_mask);
        infoLayout = itemView.findViewById(R.id.forumfeed_info_layout);
        textInfoLayout = itemView.findViewById(R.id.forumfeed_text_info_layout);
        logo = itemView.findViewById(R.id.forumfeed_logo);
        name = itemView.findViewById(R.id.forumfeed_name);
        host = itemView.findViewById(R.id.forumfeed_host);
        description = itemView.findViewById(R.id.forumfeed_description);
        actionLayout = itemView.findViewById(R.id.forumfeed_action_layout);
        followButton = itemView.findViewById(R.id.forumfeed_follow_btn);
        joinButton = itemView.findViewById(R.id.forumfeed_join_btn);
        signLayout = itemView.findViewById(R.id.forumfeed_sign_layout);
        loginButton = itemView.findViewById(R.id.forumfeed_login_btn);
        registerButton = itemView.findViewById(R.id.forumfeed_register_btn);
        settingIcon=itemView.findViewById(R.id.forumfeed_setting_icon);
        memberOnlyLayout=itemView.findViewById(R.id.forumfeed_member_only_layout);
        memberOnlyIcon=itemView.findViewById(R.id.forumfeed_member_only_iv);

        // A single listener serves all buttons; the tag set on each view below names the action it
        // reports.
        CardClickListener clickListener = new CardClickListener(this);

        loginButton.setTag(CardActionName.ForumFeedCoverCard_LoginAction);
        loginButton.setOnClickListener(clickListener);
        registerButton.setTag(CardActionName.ForumFeedCoverCard_RegisterAction);
        registerButton.setOnClickListener(clickListener);
        followButton.setTag(CardActionName.ForumFeedCoverCard_FollowAction);
        followButton.setOnClickListener(clickListener);
        joinButton.setTag(CardActionName.ForumFeedCoverCard_JoinAction);
        joinButton.setOnClickListener(clickListener);

        if (settingIcon != null) {
            settingIcon.setTag(CardActionName.ForumFeedCoverCard_editGroup);
            settingIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Visibilities, backgrounds and colors are set explicitly in both branches because a recycled
     * holder may still carry the state of a different forum bound earlier.
     */
    public void bindForum(ForumToolbarActivity activity, ForumStatus forumStatus) {
        name.setText(forumStatus.tapatalkForum.getName());
        host.setText(forumStatus.tapatalkForum.getShortUrl());
        // A 2dp corner radius converted to pixels for the gray rounded square drawn behind the
        // forum icon.
        int radius = AppHelpers.dpToPx(activity, 2.0F);
        GradientDrawable logoBackground = new GradientDrawable();
        logoBackground.setCornerRadius(radius);
        logoBackground.setColor(ContextCompat.getColor(activity, R.color.background_gray_f0));
        logo.setBackground(logoBackground);

        ImageLoader.displayIcon(forumStatus.tapatalkForum.getIconUrl(), logo, R.drawable.tapatalk_icon_gray_grid);
        // guests may not view the forum and the user is not logged in
        boolean isMemberOnly = !forumStatus.isGuestOkay() && !forumStatus.isLogin();
        // Blog-only forums never show a header image. setLayoutMode is called with fullscreen
        // false, so the logo sits beside the texts when the forum has its own icon and is centered
        // above them otherwise.
        if (forumStatus.tapatalkForum.isBlogOnly()) {
            setLayoutMode(activity, false, !forumStatus.tapatalkForum.isDefaultIcon());
            itemView.getContext();
            // The stored record is looked up by forum id; when no record is found the forum counts
            // as not favorite.
            TapatalkForum forum = ForumRepository.loadForum(forumStatus.getId());
            boolean isFavorite = forum != null && forum.isFavorite();
            // A favorite blog hides the whole action area and the description; otherwise only the
            // follow button shows, with login/register and join hidden.
            if (isFavorite) {
                actionLayout.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                description.setText(forumStatus.tapatalkForum.getDescription());
                // The description is hidden when the forum has no description text, so no empty
                // line is left.
                description.setVisibility(StringUtils.isEmpty(forumStatus.tapatalkForum.getDescription()) ? View.GONE : View.VISIBLE);
                GradientDrawable followBackground = ThemeManager.getInstance().getFollowButtonDrawable(activity);
                followButton.setBackground(followBackground);
            }
            boolean isLightTheme = ThemeSettings.isLightTheme(activity);
            bgImage.setVisibility(View.GONE);
            bgMask.setVisibility(View.GONE);
            // With no header image the card background follows the theme: white on light, dark
            // gray on dark.
            itemView.setBackgroundResource(isLightTheme ? R.color.all_white : R.color.background_gray_2c);
            if (isLightTheme) {
                name.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
                description.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
                host.setTextColor(ContextCompat.getColor(activity, R.color.text_gray_a8));
            } else {
                name.setTextColor(ContextCompat.getColor(activity, R.color.all_white));
                description.setTextColor(ContextCompat.getColor(activity, R.color.all_white));
                host.setTextColor(ContextCompat.getColor(activity, R.color.text_gray_cc));
            }
            logo.setVisibility(forumStatus.tapatalkForum.isDefaultIcon() ? View.GONE : View.VISIBLE);
            if (settingIcon != null) {
                // The setting icon's visibility comes from canEditGroup, and its drawable variant
                // from the theme.
                settingIcon.setVisibility(canEditGroup(forumStatus) ? View.VISIBLE : View.GONE);
                settingIcon.setImageResource(isLightTheme ? R.drawable.group_setting_icon : R.drawable.group_setting_icon_dark);
            }
            if (memberOnlyLayout != null) {
                memberOnlyLayout.setVisibility(isMemberOnly ? View.VISIBLE : View.GONE);
            }
            // Returning here means the header handling below is skipped for blog-only forums.
            return;
        }

        String header = forumStatus.tapatalkForum.getHeaderImgUrl();
        // The header is shown only when a header URL exists and the user may view the forum.
        // Example: guests not allowed and not logged in gives isMemberOnly true, so hasHeader is
        // false even with a URL.
        boolean hasHeader = !StringUtils.isEmpty(header) && !isMemberOnly;

        // Example: header URL present, user logged in, forum has its own icon gives false, so the
        // logo sits beside the texts; the same forum viewed while logged out gives true, centering
        // the logo above them.
        boolean logoOverTop = !StringUtils.isEmpty(header) && (!forumStatus.isLogin() || (forumStatus.tapatalkForum.isDefaultIcon()));

        boolean logoOverLeft = !logoOverTop && !forumStatus.isLogin();

        // For member-only forums setLayoutMode is not called, so the info layout keeps the
        // arrangement it already has.
        if (!isMemberOnly) {
            setLayoutMode(activity, logoOverTop, !forumStatus.tapatalkForum.isDefaultIcon());
        }
        // A logged-in user sees neither the description nor any action buttons.
        if (forumStatus.isLogin()) {
            description.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(forumStatus.tapatalkForum.getDescription());
            actionLayout.setVisibility(View.VISIBLE);
            // In this stage only the join button shows; follow and the login/register pair are
            // hidden.
            if (forumStatus.isTtgStage2()) {
                followButton.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
            } else {
                joinButton.setVisibility(View.GONE);

                itemView.getContext();
                TapatalkForum forum = ForumRepository.loadForum(forumStatus.getId());
                boolean isFavorite = forum != null && forum.isFavorite();
                // Follow and the login/register pair are exclusive. Example: favorite or
                // member-only hides follow and shows login/register; neither shows follow only.
                followButton.setVisibility(isFavorite || isMemberOnly ? View.GONE : View.VISIBLE);
                signLayout.setVisibility(isFavorite || isMemberOnly ? View.VISIBLE : View.GONE);
            }
        }
        // Only the button backgrounds are tinted with the theme color here; the register button is
        // styled separately below, depending on the header.
        if (actionLayout.getVisibility() == View.VISIBLE) {
            StateListDrawable bg = ThemeUtil.getSelectableButton(activity, ThemeManager.getInstance().getThemeColor(activity));
            loginButton.setBackground(bg);
            followButton.setBackground(bg);
            joinButton.setBackground(bg);
        }
        boolean isLightTheme = ThemeSettings.isLightTheme(activity);
        // Dark text and dark-on-light icons are used only on a light theme without a header. A
        // header keeps white text, which is drawn over the header image and its mask.
        boolean isLightStatusBar = isLightTheme && !hasHeader;
        if (hasHeader) {
            itemView.setBackgroundResource(R.color.grey_3d3f);
            bgImage.setVisibility(View.VISIBLE);
            // The header image is loaded into bgImage, and bgMask is shown over it.
            ImageLoader.displayImage(header, bgImage, 0);
            bgMask.setVisibility(View.VISIBLE);
            // On a header the register button is inverted: white background with theme-colored
            // text. Without a header it gets a gray background with white text.
            if (registerButton.getVisibility() == View.VISIBLE) {
                registerButton.setBackground(ThemeUtil.getSelectableButton(activity, ContextCompat.getColor(activity, R.color.all_white)));
                registerButton.setTextColor(ThemeManager.getInstance().getThemeColor(activity));
            }
        } else {
            // bgImage and bgMask are cleared so no earlier header stays visible.
            bgImage.setImageDrawable(null);
            bgMask.setVisibility(View.GONE);
            itemView.setBackgroundResource(isLightTheme ? R.color.all_white : R.color.background_gray_2c);
            if (registerButton.getVisibility() == View.VISIBLE) {
                registerButton.setBackground(ThemeUtil.getSelectableButton(activity, ContextCompat.getColor(activity, R.color.text_gray_99)));
                registerButton.setTextColor(ContextCompat.getColor(activity, R.color.all_white));
            }
        }
        // Without a custom icon the logo is hidden and the info block gets 30dp top and bottom
        // padding.
        if (forumStatus.tapatalkForum.isDefaultIcon()) {
            logo.setVisibility(View.GONE);
            if (infoLayout != null) {
                int verticalHeight = AppHelpers.dpToPx(activity, 30.0F);
                infoLayout.setPaddingRelative(infoLayout.getPaddingStart(), verticalHeight,
                        infoLayout.getPaddingEnd(), verticalHeight);
            }
        } else {
            logo.setVisibility(View.VISIBLE);
        }

        // The dark-variant icons are the default; the light-variant drawables replace them only
        // when isLightStatusBar holds.
        int settingIconId = R.drawable.group_setting_icon_dark;
        int exclamationMarkId = R.drawable.exclamation_mark_dark;
        if (isLightStatusBar) {
            name.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
            description.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
            host.setTextColor(ContextCompat.getColor(activity, R.color.text_gray_a8));
            settingIconId = R.drawable.group_setting_icon;
            exclamationMarkId = R.drawable.exclamation_mark;
        } else {
            name.setTextColor(ContextCompat.getColor(activity, R.color.all_white));
            description.setTextColor(ContextCompat.getColor(activity, R.color.all_white));
            host.setTextColor(ContextCompat.getColor(activity, R.color.text_gray_cc));
        }

        if (settingIcon != null) {
            if (canEditGroup(forumStatus)) {
                settingIcon.setVisibility(View.VISIBLE);
                settingIcon.setImageResource(settingIconId);
            } else {
                settingIcon.setVisibility(View.GONE);
            }
        }
        if (memberOnlyLayout != null && memberOnlyIcon != null) {
            // The exclamation drawable chosen above matches the text colors, so it contrasts with
            // the background.
            if (isMemberOnly) {
                memberOnlyLayout.setVisibility(View.VISIBLE);
                memberOnlyIcon.setImageResource(exclamationMarkId);
            } else {
                memberOnlyLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Whether the setting icon shows. Only the user-type check requires login. The owner and
     * account-type checks apply to guests too.
     */
    private static boolean canEditGroup(ForumStatus forumStatus) {
        // "admin".equals is false for a null user type. The account-type check reads the shared
        // UserSession, not this forum's status.
        return forumStatus.tapatalkForum.isOwner() || (forumStatus.isLogin() && "admin".equals(forumStatus.getUserType())) || UserSession.getInstance().getAccountType()==9;
    }

    // fullscreen centers the logo above the texts; otherwise the logo sits beside them when shown
    private void setLayoutMode(Context context, boolean fullscreen, boolean isLogoOutside) {
        // The description must sit in a ConstraintLayout for this cast to succeed; horizontalBias
        // is edited on these params in each branch and applied at the end.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) description.getLayoutParams();
        if (fullscreen) {
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Fullscreen uses top padding AppHelpers.dpToPx(28) plus an 8 margin above the texts. Other modes
            // use top padding 20. The existing bottom padding is always kept.
            int verticalHeight = AppHelpers.dpToPx(context, 28.0F);
            // Only the top padding changes; start, end and the current bottom padding are kept.
            infoLayout.setPaddingRelative(infoLayout.getPaddingStart(), verticalHeight, infoLayout.getPaddingEnd(), infoLayout.getPaddingBottom());
            textInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            StringUtils.setMarginTop(textInfoLayout, AppHelpers.dpToPx(context, 8.0F));
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            description.setGravity(Gravity.CENTER_HORIZONTAL);
            // A bias of 0.5 centers the description horizontally within its constraints.
            params.horizontalBias = 0.5f;
        } else {
            LinearLayout linearLayout = infoLayout;
            // Every non-fullscreen mode sets the top padding to 20dp before choosing an
            // arrangement.
            linearLayout.setPaddingRelative(linearLayout.getPaddingStart(), AppHelpers.dpToPx(context, 20.0F), infoLayout.getPaddingEnd(), infoLayout.getPaddingBottom());
            // With a logo shown, the logo and texts form one horizontal row, the texts
            // start-aligned, and the bias 0 pins the description to the start.
            if (isLogoOutside) {
                infoLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoLayout.setGravity(Gravity.CENTER_VERTICAL);
                textInfoLayout.setGravity(Gravity.START);
                StringUtils.setMarginTop(textInfoLayout, 0);
                name.setGravity(Gravity.START);
                description.setGravity(Gravity.START);
                params.horizontalBias = 0.0f;
            } else {
                // This branch centers the block but leaves textInfoLayout's top margin and the
                // name and description gravities unchanged.
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                textInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                params.horizontalBias = 0.5f;
            }
        }
        // The edited params are set back so the new horizontalBias takes effect.
        description.setLayoutParams(params);
    }

}
