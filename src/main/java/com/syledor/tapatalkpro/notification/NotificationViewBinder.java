package com.syledor.tapatalkpro.notification;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jauker.widget.BadgeView;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.SubforumDisplayItemBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;
import app.util.text.builder.StringHelper;

/**
 * Binds notification data into the four row holder types below. It also opens the profiles, topics
 * and blogs a row points to. The activity supplies strings, theme colours and navigation.
 */
public class NotificationViewBinder {

    BaseActivity activity;

    public static class PostStatusViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatar;
        private TextView contentView;
        private TextView timeView;
        private ImageView point;
        private TextView forumNameView;
        private View unreadIcon;
        private ImageView likedPhoto;

        public PostStatusViewHolder(View viewInflate) {
            super(viewInflate);
            avatar = viewInflate.findViewById(R.id.notificationpoststatus_usericon);
            contentView = viewInflate.findViewById(R.id.notificationpoststatus_content);
            timeView = viewInflate.findViewById(R.id.notificationpoststatus_time);
            point = viewInflate.findViewById(R.id.notificationpoststatus_point);
            forumNameView = viewInflate.findViewById(R.id.notificationpoststatus_forumname);
            unreadIcon = viewInflate.findViewById(R.id.notification_unreadicon);
            likedPhoto = viewInflate.findViewById(R.id.liked_photo);
            // The point drawable is chosen from the theme once, when the holder is created.
            // Holders made before a theme change keep the old drawable.
            point.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            viewInflate.getContext(),
                            R.drawable.topic_point,
                            R.drawable.topic_point_dark));
        }
    }

    public static class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView forumIcon;
        private TextView titleView;
        private TextView timeView;
        private ImageView point;
        private TextView forumNameView;
        private ImageView mutePoint;
        private ImageView muteIcon;
        private View unreadIcon;

        public SubscriptionViewHolder(View viewInflate) {
            super(viewInflate);
            forumIcon = viewInflate.findViewById(R.id.notificationsubscription_forumicon);
            titleView = viewInflate.findViewById(R.id.notificationsubscription_title);
            timeView = viewInflate.findViewById(R.id.notificationsubscription_time);
            point = viewInflate.findViewById(R.id.notificationsubscription_point);
            forumNameView = viewInflate.findViewById(R.id.notificationsubscription_forumname);
            mutePoint = viewInflate.findViewById(R.id.notificationsubscription_mutepoint);
            muteIcon = viewInflate.findViewById(R.id.notificationsubscription_muteicon);
            RelativeLayout ll_post_userInfo = (RelativeLayout) viewInflate.findViewById(R.id.notificationsubscription_userinfo);
            unreadIcon = viewInflate.findViewById(R.id.notification_unreadicon);
            LinearLayout displayItemLayout = (LinearLayout) viewInflate.findViewById(R.id.notificationsubscription_displayitemlayout);

            point.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            viewInflate.getContext(),
                            R.drawable.topic_point,
                            R.drawable.topic_point_dark));

            mutePoint.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            viewInflate.getContext(),
                            R.drawable.topic_point,
                            R.drawable.topic_point_dark));
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private RoundedImageView avatar;
        private TextView usernameView;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private ImageView point;
        private TextView forumNameView;
        private BadgeView badge;
        private View unreadIcon;

        public MessageViewHolder(View viewInflate) {
            super(viewInflate);
            this.context = viewInflate.getContext();
            avatar = viewInflate.findViewById(R.id.notificationmessage_usericon);
            usernameView = viewInflate.findViewById(R.id.notificationmessage_username);
            titleView = viewInflate.findViewById(R.id.notificationmessage_title);
            contentView = viewInflate.findViewById(R.id.notificationmessage_content);
            timeView = viewInflate.findViewById(R.id.notificationmessage_time);
            point = viewInflate.findViewById(R.id.notificationmessage_point);
            forumNameView = viewInflate.findViewById(R.id.notificationmessage_forumname);
            badge = viewInflate.findViewById(R.id.badge_number);
            unreadIcon = viewInflate.findViewById(R.id.notification_unreadicon);

            point.setImageDrawable(
                    TkUtils.getThemedDrawable(context, R.drawable.topic_point, R.drawable.topic_point_dark));
            badge.setBackground(12, ContextCompat.getColor(context, R.color.background_blue_26));

            // Username and title are never shown in this holder. The content's top margin is
            // cleared so the text sits at the top instead of under empty space.
            usernameView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                this.contentView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Holds the group row: the large icon, title and forum labels, mute markers, a strip of up to
     * six user icons with a count label, and a container for topic rows.
     */
    public static class GroupSubscriptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView forumIcon;
        private TextView titleView;
        private TextView timeView;
        private ImageView point;
        private TextView forumNameView;
        private ImageView mutePoint;
        private ImageView muteIcon;
        private View unreadIcon;
        private RelativeLayout userInfoLayout;
        private LinearLayout displayItemLayout;
        private ImageView userIcon1;
        private ImageView userIcon2;
        private ImageView userIcon3;
        private ImageView userIcon4;
        private ImageView userIcon5;
        private ImageView userIcon6;
        private TextView userCountView;

        public GroupSubscriptionViewHolder(View viewInflate) {
            super(viewInflate);
            forumIcon = viewInflate.findViewById(R.id.notificationsubscription_forumicon);
            titleView = viewInflate.findViewById(R.id.notificationsubscription_title);
            timeView = viewInflate.findViewById(R.id.notificationsubscription_time);
            point = viewInflate.findViewById(R.id.notificationsubscription_point);
            forumNameView = viewInflate.findViewById(R.id.notificationsubscription_forumname);
            mutePoint = viewInflate.findViewById(R.id.notificationsubscription_mutepoint);
            muteIcon = viewInflate.findViewById(R.id.notificationsubscription_muteicon);
            unreadIcon = viewInflate.findViewById(R.id.notification_unreadicon);
            userInfoLayout = (RelativeLayout) viewInflate.findViewById(R.id.notificationsubscription_userinfo);
            displayItemLayout = (LinearLayout) viewInflate.findViewById(R.id.notificationsubscription_displayitemlayout);

            userIcon1 = (ImageView) viewInflate.findViewById(R.id.user_icon1);
            userIcon2 = (ImageView) viewInflate.findViewById(R.id.user_icon2);
            userIcon3 = (ImageView) viewInflate.findViewById(R.id.user_icon3);
            userIcon4 = (ImageView) viewInflate.findViewById(R.id.user_icon4);
            userIcon5 = (ImageView) viewInflate.findViewById(R.id.user_icon5);
            userIcon6 = (ImageView) viewInflate.findViewById(R.id.user_icon6);
            userCountView = (TextView) viewInflate.findViewById(R.id.user_number);

            point.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            viewInflate.getContext(),
                            R.drawable.topic_point,
                            R.drawable.topic_point_dark));

            mutePoint.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            viewInflate.getContext(),
                            R.drawable.topic_point,
                            R.drawable.topic_point_dark));
        }
    }

    public NotificationViewBinder(BaseActivity activity) {
        this.activity = activity;
    }

    NotificationAdapter listener;

    public void bindSubscription(SubscriptionViewHolder viewHolder, NotificationData data) {
        String post = activity.getString(R.string.notificaton_started_a_new_topic);
        // The spanned text is built once and cached on the data object, and later binds reuse it.
        // Theme colours and strings are baked in when it is built, so a later theme or language
        // change shows only after the cached span is cleared.
        if (data.getContentSpanned() == null) {
            data.setContentSpanned(
                    Html.fromHtml(
                            buildUserNames(data)
                                    + post
                                    + ThemeUtil.getColoredText(
                                    activity,
                                    data.getTitle(),
                                    R.color.text_black_3b,
                                    R.color.all_white,
                                    true)));
        }

        viewHolder.titleView.setText(data.getContentSpanned());
        if (activity instanceof SlidingMenuActivity) {
            viewHolder.forumNameView.setVisibility(View.GONE);
            viewHolder.point.setVisibility(View.GONE);
        } else {
            viewHolder.forumNameView.setVisibility(View.VISIBLE);
            viewHolder.point.setVisibility(View.VISIBLE);
            // Topics followed in the app show the app name. Otherwise lite-mode forums show the
            // forum name, and all others show the subforum name.
            if ("follows_tt_topic".equals(data.getNotificationType())) {
                viewHolder.forumNameView.setText(R.string.tapatalk);
            } else {
                viewHolder.forumNameView.setText(
                        data.getTapatalkForum() != null && data.getTapatalkForum().isLiteMode()
                                ? data.getForumName()
                                : data.getSubForumName());
            }
        }

        // This reads the first entry of the user list without checking it, so a subscription
        // notification is expected to carry at least one user.
        ImageLoader.displayImage(
                data.getUserList().get(0).getUserAvatarUrl(),
                viewHolder.forumIcon,
                ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        setTimeText(viewHolder.timeView, data.getTime());
        setUnreadBackground(viewHolder.itemView, data.isNewItem());
        if (!data.isMuteStatus()) {
            viewHolder.mutePoint.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.mutePoint.setVisibility(View.VISIBLE);
            viewHolder.muteIcon.setVisibility(View.VISIBLE);
        }
        setUnreadVisibility(data, viewHolder.unreadIcon, 1);
    }

    public void bindMessage(MessageViewHolder viewHolder, NotificationData data, int position) {
        TextView messageTextView = viewHolder.contentView;
        if (data.getContentSpanned() == null) {
            data.setContentSpanned(
                    Html.fromHtml(
                            buildUserNames(data)
                                    + ThemeUtil.getColoredText(
                                    activity,
                                    StringHelper.newBuilder(" ")
                                            .append(activity.getString(R.string.sent_you_a_message))
                                            .append(" ")
                                            .toString(),
                                    R.color.text_gray_73,
                                    R.color.text_gray_cc,
                                    false)
                                    + ThemeUtil.getColoredText(
                                    activity,
                                    data.getContent(),
                                    R.color.text_black_3b,
                                    R.color.all_white,
                                    true)));
        }
        messageTextView.setText(data.getContentSpanned());
        // The group size is passed as the count, so a message notification with a group of 0 never
        // shows the unread icon.
        setUnreadVisibility(data, viewHolder.unreadIcon, data.getGroup());
        bindAvatar(viewHolder.avatar, data, position);

        // Messages in the sliding menu activity, and ttchat messages, hide the forum name because
        // no forum label applies.
        if (activity instanceof SlidingMenuActivity
                || "ttchat".equals(data.getNotificationType())) {
            viewHolder.point.setVisibility(View.GONE);
            viewHolder.forumNameView.setVisibility(View.GONE);
        } else {
            viewHolder.point.setVisibility(View.VISIBLE);
            viewHolder.forumNameView.setVisibility(View.VISIBLE);
            viewHolder.forumNameView.setText(data.getForumName());
        }

        setTimeText(viewHolder.timeView, data.getTime());
        setUnreadBackground(viewHolder.itemView, data.isNewItem());
    }

    /**
     * Fills a grouped notification. The title wording depends on the type and group size, and the
     * user strip is shown for every type except newtopic and blog.
     */
    public void bindGroupSubscription(GroupSubscriptionViewHolder viewHolder, NotificationData data, int position) {
        if ("blog".equals(data.getNotificationType())
                || "newtopic".equals(data.getNotificationType())) {
            String title;
            // A lone blog post shows only its coloured title. Many blog posts, or any newtopic
            // group, show a count line followed by the subforum name.
            if ("blog".equals(data.getNotificationType())
                    && data.getDisplayItemList().size() == 1) {
                title = data.getTitle();
                if (data.getContentSpanned() == null) {
                    title = ThemeUtil.getColoredText(activity, title, R.color.text_black_3b, R.color.all_white, true);
                    data.setContentSpanned(Html.fromHtml(title));
                }
            } else {
                // A group above one uses the plural string with the count as argument. Otherwise
                // the group number is put directly in front of the singular string; for example, a
                // group of 1 gives "1" followed by that text.
                if (data.getGroup() > 1) {
                    title =
                            "blog".equals(data.getNotificationType())
                                    ? activity.getString(R.string.notificationsub_newblog_posts, data.getGroup())
                                    : activity.getString(R.string.notificationsub_newtopics, data.getGroup());
                } else {
                    title =
                            data.getGroup()
                                    + ("blog".equals(data.getNotificationType())
                                    ? activity.getString(R.string.notificationsub_newblog_post)
                                    : activity.getString(R.string.notificationsub_newtopic));
                }
                if (data.getContentSpanned() == null) {
                    title = StringHelper.join(
                            ThemeUtil.getColoredText(activity, title, R.color.text_gray_73, R.color.text_gray_cc, false),
                            ThemeUtil.getColoredText(activity, data.getSubForumName(), R.color.text_black_3b, R.color.all_white, true));
                    data.setContentSpanned(Html.fromHtml(title));
                }
            }
            viewHolder.titleView.setText(data.getContentSpanned());
        } else if ("chat_summary".equals(data.getNotificationType())) {
            String msg = activity.getString(R.string.notificationsub_newmessages, data.getGroup());
            if (data.getContentSpanned() == null) {
                String colorMsg = ThemeUtil.getColoredText(
                        activity, StringHelper.join(msg, " "), R.color.text_gray_73, R.color.text_gray_cc, false);
                data.setContentSpanned(Html.fromHtml(
                        colorMsg
                                + buildUserNames(data)
                                + ThemeUtil.getColoredText(
                                activity,
                                StringHelper.newBuilder(" ")
                                        .append(activity.getString(R.string.in))
                                        .append(" ")
                                        .toString(),
                                R.color.text_gray_73,
                                R.color.text_gray_cc,
                                false)
                                + ThemeUtil.getColoredText(activity, data.getTitle(), R.color.text_black_3b, R.color.all_white, true)));
            }
            viewHolder.titleView.setText(data.getContentSpanned());
        } else {
            int group = data.getGroup();
            // The topic-style types sub, follows_topic and follows_tt_topic get "unread topic"
            // wording; every other type gets "new message" wording. For a group of one or less the
            // singular string always receives 1, whatever the group value is.
            String msg =
                    data.getGroup() > 1
                            ? ("sub".equals(data.getNotificationType())
                            || "follows_topic".equals(data.getNotificationType())
                            || "follows_tt_topic".equals(data.getNotificationType())
                            ? activity.getString(R.string.notificationsub_unreadtopics, group)
                            : activity.getString(R.string.notificationmsg_newmsgs, group))
                            : ("sub".equals(data.getNotificationType())
                            || "follows_topic".equals(data.getNotificationType())
                            || "follows_tt_topic".equals(data.getNotificationType())
                            ? activity.getString(R.string.notificationsub_unreadtopic, 1)
                            : activity.getString(R.string.notificationmsg_newmsg, 1));
            if (data.getContentSpanned() == null) {
                String colorMsg = ThemeUtil.getColoredText(
                        activity, StringHelper.join(msg, " "), R.color.text_gray_73, R.color.text_gray_cc, false);
                data.setContentSpanned(Html.fromHtml(
                        colorMsg
                                + buildUserNames(data)
                                + ThemeUtil.getColoredText(
                                activity,
                                StringHelper.newBuilder(" ")
                                        .append(activity.getString(R.string.in))
                                        .append(" ")
                                        .toString(),
                                R.color.text_gray_73,
                                R.color.text_gray_cc,
                                false)
                                + ThemeUtil.getColoredText(activity, data.getTitle(), R.color.text_black_3b, R.color.all_white, true)));
            }

            viewHolder.titleView.setText(data.getContentSpanned());
        }
        // The forum name and its point are hidden inside the sliding menu activity and for blog
        // groups larger than one.
        if (activity instanceof SlidingMenuActivity
                || ("blog".equals(data.getNotificationType()) && data.getGroup() > 1)) {
            viewHolder.point.setVisibility(View.GONE);
            viewHolder.forumNameView.setVisibility(View.GONE);
        } else {
            viewHolder.point.setVisibility(View.VISIBLE);
            viewHolder.forumNameView.setVisibility(View.VISIBLE);
            // The label follows a fixed priority: chat summaries show the chat label, then groups
            // above one and sub or blog types show the forum name, then follows_tt_topic shows the
            // app name, and anything else shows the subforum name.
            if ("chat_summary".equals(data.getNotificationType())) {
                viewHolder.forumNameView.setText(activity.getString(R.string.chat));
            } else if (data.getGroup() > 1
                    || "sub".equals(data.getNotificationType())
                    || "blog".equals(data.getNotificationType())) {
                viewHolder.forumNameView.setText(data.getForumName());
            } else if ("follows_tt_topic".equals(data.getNotificationType())) {
                viewHolder.forumNameView.setText(R.string.tapatalk);
            } else {
                viewHolder.forumNameView.setText(data.getSubForumName());
            }
        }
        ((RoundedImageView) viewHolder.forumIcon).setOval(true);
        ((RoundedImageView) viewHolder.forumIcon).setCornerRadius(R.dimen.dimen_48);
        // The large icon takes the first display item's author avatar when items exist. Otherwise
        // it keeps whatever image the recycled holder last held.
        if (data.getDisplayItemList().size() > 0) {
            ImageLoader.displayImage(
                    data.getDisplayItemList().get(0).getAuthorAvatar(),
                    viewHolder.forumIcon,
                    ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        }
        // The avatar click is wired only when the notification belongs to a forum. Otherwise a
        // recycled row drops the old listener, and a tap on the avatar goes to the row.
        if (data.getTapatalkForum() != null) {
            viewHolder.forumIcon.setOnClickListener(new NotificationAvatarClickListener(this, data, position));
        } else {
            viewHolder.forumIcon.setOnClickListener(null);
            viewHolder.forumIcon.setClickable(false);
        }
        setTimeText(viewHolder.timeView, data.getTime());
        setUnreadBackground(viewHolder.itemView, data.isNewItem());
        if ("newtopic".equals(data.getNotificationType())
                || "blog".equals(data.getNotificationType())) {
            viewHolder.userInfoLayout.setVisibility(View.GONE);
        } else {
            viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
            //init
            viewHolder.userIcon1.setVisibility(View.GONE);
            viewHolder.userIcon2.setVisibility(View.GONE);
            viewHolder.userIcon3.setVisibility(View.GONE);
            viewHolder.userIcon4.setVisibility(View.GONE);
            viewHolder.userIcon5.setVisibility(View.GONE);
            viewHolder.userIcon6.setVisibility(View.GONE);
            viewHolder.userCountView.setVisibility(View.GONE);

            if (data.getUserList() != null && data.getUserList().size() != 0) {
                int total = data.getUserList().size();

                if (total > 0) {
                    ((RoundedImageView) viewHolder.forumIcon).setOval(true);
                    viewHolder.forumIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHolder.forumIcon.setBackground(null);
                    // The first user's avatar is requested after the display-item avatar above, so
                    // for types that show users it is the last image asked for in the large icon.
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(0).getUserid(),
                            data.getUserList().get(0).getUserAvatarUrl(),
                            viewHolder.forumIcon,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                }

                if (total > 0) {
                    viewHolder.userIcon1.setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(0).getUserid(),
                            data.getUserList().get(0).getUserAvatarUrl(),
                            viewHolder.userIcon1,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                }

                if (total > 1) {
                    viewHolder.userIcon2.setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(1).getUserid(),
                            data.getUserList().get(1).getUserAvatarUrl(),
                            viewHolder.userIcon2,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                } else {
                    // With exactly one user, the first small icon is hidden again. That single
                    // user's avatar then appears only in the large forum icon, so the strip stays
                    // empty.
                    viewHolder.userIcon1.setVisibility(View.GONE);
                }

                if (total > 2) {
                    viewHolder.userIcon3.setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(2).getUserid(),
                            data.getUserList().get(2).getUserAvatarUrl(),
                            viewHolder.userIcon3,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                }
                if (total > 3) {
                    viewHolder.userIcon4.setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(3).getUserid(),
                            data.getUserList().get(3).getUserAvatarUrl(),
                            viewHolder.userIcon4,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                }

                if (total > 4) {
                    viewHolder.userIcon5.setVisibility(View.VISIBLE);
                    ImageLoader.displayAvatar(
                            ValueConverter.toInteger(data.getForumId()),
                            data.getUserList().get(4).getUserid(),
                            data.getUserList().get(4).getUserAvatarUrl(),
                            viewHolder.userIcon5,
                            ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
                }

                // The sixth icon turns into an overflow counter only when at least five avatars
                // are already shown and the author count passes five. The counter shows the
                // authors not pictured, capped at "+99". For example, 8 authors show "+3", and 150
                // authors show "+99" because 145 is over 99.
                if (total > 4 && data.getAuthorCount() > 5) {
                    viewHolder.userIcon6.setVisibility(View.VISIBLE);
                    viewHolder.userCountView.setVisibility(View.VISIBLE);
                    viewHolder.userIcon6.setImageResource(ThemeUtil.getThemedResource(activity, R.drawable.usericonbg, R.drawable.usericonbg_dark));
                    viewHolder.userCountView.setText(
                            data.getAuthorCount() - 5 > 99
                                    ? "+99"
                                    : StringHelper.newBuilder("+").append(data.getAuthorCount() - 5).toString());
                }
            }
        }

        // For chat summaries the mute flag is overwritten on each bind from the current chat
        // notification setting. This must run before the mute icons are set below, or they would
        // show the stale value.
        if ("chat_summary".equals(data.getNotificationType())) {
            data.setMuteStatus(!ThemeSettings.isChatNotificationEnabled(activity));
        }

        if (!data.isMuteStatus()) {
            viewHolder.mutePoint.setVisibility(View.GONE);
            viewHolder.muteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.mutePoint.setVisibility(View.VISIBLE);
            viewHolder.muteIcon.setVisibility(View.VISIBLE);
        }
        // Holders are recycled, so the display items from an earlier binding must be removed
        // first. Without this, topic rows from another notification would pile up.
        viewHolder.displayItemLayout.removeAllViews();
        // A single blog post is skipped here because its title already fills the title line. Every
        // other type with items gets the topic rows.
        if (!StringUtils.isEmptyCollection(data.getDisplayItemList())
                && (!"blog".equals(data.getNotificationType())
                || data.getDisplayItemList().size() != 1)) {
            // At most five topic rows are inflated, however long the display item list is.
            for (int i = 0; i < data.getDisplayItemList().size() && i < 5; i++) {
                SubforumDisplayItemBean displayItemBean = data.getDisplayItemList().get(i);
                View item = LayoutInflater.from(activity).inflate(R.layout.notification_subscription_displayitem_layout, viewHolder.displayItemLayout, false);
                TextView topicTitle = (TextView) item.findViewById(R.id.displayitem_title);
                topicTitle.setText(displayItemBean.getTopicTitle());
                item.setOnClickListener(new NotificationItemClickListener(this, data, displayItemBean));
                viewHolder.displayItemLayout.addView(item);
            }
        }

        setUnreadVisibility(data, viewHolder.unreadIcon, 1);
    }

    /**
     * Fills a single-event row such as a quote, like, mention or pending item. Each type gets its
     * own format string around the styled user name and title.
     */
    public void bindPostStatus(PostStatusViewHolder viewHolder, NotificationData data, int position) {
        viewHolder.likedPhoto.setVisibility(View.GONE);
        if (activity instanceof SlidingMenuActivity || StringUtils.isEmptyText(data.getForumName())) {
            viewHolder.forumNameView.setVisibility(View.GONE);
            viewHolder.point.setVisibility(View.GONE);
        } else {
            viewHolder.forumNameView.setVisibility(View.VISIBLE);
            viewHolder.point.setVisibility(View.VISIBLE);
            viewHolder.forumNameView.setText(data.getForumName());
        }
        setTimeText(viewHolder.timeView, data.getTime());
        // Activation notices use a fixed icon and the raw message text. They bypass the cached
        // span and the user avatar.
        if ("activation".equals(data.getNotificationType())) {
            viewHolder.avatar.setImageResource(R.drawable.emailactivation_icon);
            viewHolder.contentView.setText(data.getMsg());
        } else {
            bindAvatar(viewHolder.avatar, data, position);
            // An empty user list gives an empty user name, so the formatted strings below still
            // receive an argument.
            String userName = data.getUserList().size() > 0 ? data.getUserList().get(0).getUsername() : "";
            if (data.getContentSpanned() == null) {
                String styledText =
                        ThemeUtil.getColoredText(activity, data.getTitle(), R.color.text_black_3b, R.color.all_white, true);
                String msg;
                if ("mypost".equals(data.getNotificationType())) {
                    msg = activity.getString(R.string.notification_mypost_to_some_topic, styledText);
                } else if ("mytopic".equals(data.getNotificationType())
                        || "my_tt_topic".equals(data.getNotificationType())) {
                    String mytopic =
                            ThemeUtil.getColoredText(activity, activity.getString(R.string.notification_mytopic) + " ", R.color.text_gray_73, R.color.text_gray_cc, false);
                    msg = StringHelper.concat("", mytopic, styledText);
                } else if ("mypm".equals(data.getNotificationType())) {
                    // mypm takes the user name from the data itself, not from the user list.
                    msg = activity.getString(R.string.notification_mypm_params, styleUserName(data.getUserName()), styledText);
                } else {
                    String styledUserName = styleUserName(userName);
                    // Pending posts and topics append the grey "awaiting approval" text to the
                    // title before it goes into the format string.
                    if ("pending_post".equals(data.getNotificationType())) {
                        styledText =
                                StringHelper.newBuilder(styledText)
                                        .append(
                                                ThemeUtil.getColoredText(
                                                        activity,
                                                        activity.getString(R.string.notification_awaiting_approval),
                                                        R.color.text_gray_73,
                                                        R.color.text_gray_cc,
                                                        false))
                                        .toString();
                        msg = activity.getString(R.string.notification_someone_pending_post, styledUserName, styledText);
                    } else if ("pending_topic".equals(data.getNotificationType())) {
                        styledText =
                                StringHelper.newBuilder(styledText)
                                        .append(
                                                ThemeUtil.getColoredText(
                                                        activity,
                                                        activity.getString(R.string.notification_awaiting_approval),
                                                        R.color.text_gray_73,
                                                        R.color.text_gray_cc,
                                                        false))
                                        .toString();
                        msg = activity.getString(R.string.notification_someone_pending_topic, styledUserName, styledText);
                    } else if ("pending_user".equals(data.getNotificationType())) {
                        msg = activity.getString(R.string.notification_pending_user, styledUserName);
                    } else if ("new_user".equals(data.getNotificationType())) {
                        msg = activity.getString(R.string.notification_new_user, styledUserName);
                    } else {
                        String type = data.getNotificationType();
                        if ("quote".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.notificationme_someone_quoted_your_post, styledUserName, styledText);
                        } else if ("like".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.notificationme_someone_liked_your_post, styledUserName, styledText);
                        } else if ("thank".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.notificationme_someone_thanked_your_post, styledUserName, styledText);
                        } else if ("tag".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.notificationme_someone_mentioned_you, styledUserName, styledText);
                        } else if ("sub".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.feed_notification_someone_reply_your_subscribe, styledUserName, styledText);
                        } else if ("newtopic".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.feed_notification_someone_start_a_new_thread, styledUserName, styledText);
                        } else if ("pm".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.feed_notification_someone_send_you_pm, styledUserName, styledText);
                        } else if ("conv".equals(type)) {
                            msg =
                                    activity.getResources()
                                            .getString(R.string.feed_notification_someone_send_you_conversation, styledUserName, styledText);
                        } else if ("follow".equals(type)) {
                            msg = activity.getResources().getString(R.string.feed_notifiaction_someone_follow_you, styledUserName);
                        } else if ("chat_mention".equals(type)) {
                            // The leading space separates the mention text from whatever comes
                            // before it in the row.
                            msg =
                                    StringHelper.newBuilder(" ")
                                            .append(activity.getResources().getString(R.string.chat_someone_mention, styledUserName))
                                            .toString();
                        } else if ("conv_invite".equals(type)) {
                            msg = activity.getResources().getString(R.string.pm_notification_someone_invite, styledUserName);
                        } else {
                            // Unknown types get a single space, so a span is still cached and the
                            // check above does not rebuild it on every bind.
                            msg = " ";
                        }
                    }
                }
                data.setContentSpanned(Html.fromHtml(msg));
            }
            // The text colour is set on every bind, so a recycled holder never keeps another
            // colour.
            viewHolder.contentView.setTextColor(
                    TkUtils.getThemeColor(activity, R.color.text_gray_73, R.color.text_gray_cc));
            viewHolder.contentView.setText(data.getContentSpanned());
        }
        setUnreadBackground(viewHolder.itemView, data.isNewItem());
        setUnreadVisibility(data, viewHolder.unreadIcon, 1);
    }

    /**
     * Builds the styled user list: one user gives "A", two give "A and B", three give "A, B and
     * C", and four or more give "A, B" followed by the "and others" text. With three or more
     * users, the first two names are joined before styling and share one span. A null or empty
     * list yields an empty string.
     */
    private String buildUserNames(NotificationData data) {
        if (data.getUserList() == null || data.getUserList().size() == 0) {
            return "";
        } else {
            int size = data.getUserList().size();
            String and =
                    ThemeUtil.getColoredText(
                            activity,
                            StringHelper.newBuilder(" ").append(activity.getString(R.string.and)).append(" ").toString(),
                            R.color.text_gray_73,
                            R.color.text_gray_cc,
                            false);
            String andOthers =
                    ThemeUtil.getColoredText(
                            activity,
                            StringHelper.newBuilder(" ")
                                    .append(activity.getString(R.string.notificationsub_andothers))
                                    .append(" ")
                                    .toString(),
                            R.color.text_gray_73,
                            R.color.text_gray_cc,
                            false);
            if (size == 1) {
                return styleUserName(data.getUserList().get(0).getUsername());
            } else if (size == 2) {
                return styleUserName(data.getUserList().get(0).getUsername()) + and + styleUserName(data.getUserList().get(1).getUsername());
            } else if (size == 3) {
                return styleUserName(data.getUserList().get(0).getUsername() + ", " + data.getUserList().get(1).getUsername()) + and + styleUserName(data.getUserList().get(2).getUsername());
            } else {
                return StringHelper.joinBuilder(new StringBuilder(), styleUserName(data.getUserList().get(0).getUsername() + ", " + data.getUserList().get(1).getUsername()), andOthers);
            }
        }
    }

    private String styleUserName(String userName) {
        return ThemeUtil.getStyledText(userName, TkUtils.getThemeColor(activity, R.color.text_black_3b, R.color.text_white), true);
    }

    /**
     * The setting picks one of two formatters for the same timestamp. The int timestamp is widened
     * to long before it is passed.
     */
    public void setTimeText(TextView txt, int timestamp) {
        if (AppSettings.useSpTextSize(activity)) {
            txt.setText(androidx.core.app.AppHelpers.formatRelativeTime(activity, timestamp));
        } else {
            txt.setText(androidx.core.app.AppHelpers.formatDateTime(activity, timestamp));
        }
    }

    /**
     * The background is set on every bind so recycled rows drop the highlight of a previous new
     * item. New items use the highlight colour, and the rest use the plain row colour for the
     * theme.
     */
    private void setUnreadBackground(View itemView, boolean newItem) {
        itemView.setBackgroundResource(
                newItem
                        ? StringUtils.getThemedColor(activity, R.color.background_orange_fd, R.color.background_black_22262a)
                        : ThemeUtil.getThemedResource(activity, R.color.text_white, R.color.black_2c2e));
    }

    /**
     * The icon shows only when the data is unread and count is positive, so a message group of 0
     * hides it even if unread. INVISIBLE rather than GONE keeps its space, so the row layout does
     * not shift between read and unread items.
     */
    public void setUnreadVisibility(NotificationData data, View unreadIcon, int count) {
        if (data.isUnread() && count > 0) {
            unreadIcon.setVisibility(View.VISIBLE);
            TkUtils.setViewBackground(activity, unreadIcon);
        } else {
            unreadIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(NotificationAdapter notificationAdapter) {
        this.listener = notificationAdapter;
    }

    public void bindAvatar(RoundedImageView usericonView, NotificationData data, int position) {
        usericonView.setOval(true);
        usericonView.setCornerRadius(R.dimen.dimen_48);

        // Several users share one group icon; a single user, or none, gets a personal avatar
        // lookup with an empty URL when there is no user.
        if (data.getUserList().size() > 1) {
            usericonView.setImageDrawable(
                    TkUtils.getThemedDrawable(
                            activity, R.drawable.convchatgroupicon, R.drawable.convchatgroupicon_dark));
        } else {
            String url = data.getUserList().size() > 0 ? data.getUserList().get(0).getUserAvatarUrl() : "";
            ImageLoader.displayAvatar(
                    StringUtils.toForumId(data.getForumId()),
                    data.getFuid(),
                    url,
                    usericonView,
                    ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        }
        usericonView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(NotificationViewBinder.this, data, position, "UserAvatarName");
                    }
                });
    }

    // Opens the profile of the notification's first user, or shows the notification info when it has no forum.
    static void openUserProfile(NotificationViewBinder adapter, NotificationData data, int position, String from) {
        NotificationHandler notificationHandler = new NotificationHandler(adapter.activity);
        // Without a forum, only follow notifications go on to a profile; every other type shows
        // the info dialog instead.
        if (data.getTapatalkForum() == null && !"follow".equals(data.getNotificationType())) {
            notificationHandler.showInfoDialog(data);
        } else {
            UserInfo userInfo = null;
            // When there are no users, the first display item's author stands in as the profile
            // target. With no display items either, nothing opens.
            if (StringUtils.isEmptyCollection(data.getUserList())) {
                if (StringUtils.isEmptyCollection(data.getDisplayItemList())) {
                    return;
                }
                if (data.getDisplayItemList().size() > 0) {
                    SubforumDisplayItemBean displayItemBean = data.getDisplayItemList().get(0);
                    userInfo = new UserInfo();
                    userInfo.initUserInfo(
                            displayItemBean.getAuthorName(),
                            displayItemBean.getAuthorId(),
                            displayItemBean.getAuthorAvatar());
                }
            } else {
                userInfo = data.getUserList().get(0);
            }
            if (userInfo != null) {
                // A positive account id opens the public profile. Otherwise the forum-specific
                // profile is opened through the notification's forum.
                if (userInfo.getUserAuid() > 0) {
                    PublicProfilesActivity.start(
                            adapter.activity, String.valueOf(userInfo.getUserAuid()), "data_from_notification_metab");
                } else if (data.getTapatalkForum() == null) {
                    notificationHandler.showInfoDialog(data);
                } else {
                    OpenForumProfileBuilder builder =
                            new OpenForumProfileBuilder(adapter.activity, data.getTapatalkForum().getId());
                    builder.setUserName(userInfo.getUsername());
                    builder.setUserId(userInfo.getUserid());
                    builder.setForum(data.getTapatalkForum());
                    builder.setShowHeader(true);
                    builder.launch();
                }
            }
        }
    }

    private void openBlog(NotificationData notificationData, SubforumDisplayItemBean displayItemBean) {
        BlogListItem blogListItem = new BlogListItem();
        blogListItem.setTapatalkForumId(notificationData.getForumId());
        blogListItem.setBlogId(displayItemBean.getTopicId());
        blogListItem.setBlogTitle(displayItemBean.getTopicTitle());
        if (notificationData.getUserList() != null && notificationData.getUserList().size() > 0) {
            blogListItem.setAvatar(notificationData.getUserList().get(0).getUserAvatarUrl());
        }
        blogListItem.openBlog(activity, true);
    }

    final void openTopic(NotificationData notificationData, SubforumDisplayItemBean displayItemBean) {
        Topic topic = new Topic();
        topic.setId(displayItemBean.getTopicId());
        topic.setTitle(displayItemBean.getTopicTitle());
        topic.setTapatalkForumId(notificationData.getForumId());
        ForumOpener.openTopicForum(activity, topic, "notification_tab", "feed", 1);
    }

    /**
     * Gives static callers access to the private openBlog of an adapter instance.
     */
    static void openBlogItem(NotificationViewBinder adapter, NotificationData notificationData, SubforumDisplayItemBean displayItemBean) {
        adapter.openBlog(notificationData, displayItemBean);
    }
}
