package com.syledor.tapatalkpro.inbox;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.util.text.helper.StringHelper;

import com.syledor.tapatalkpro.bean.HtmlTagHandler;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.HtmlImageGetter;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.FontManager;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Holder for one inbox row. Rows are recycled, so bindConversation sets visibility and text
 * explicitly instead of relying on layout defaults.
 */
class ConversationViewHolder extends RecyclerView.ViewHolder {


    private TextView usernameView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private ImageView pointView;
    private TextView forumNameView;
    private View unreadIcon;
    private View muteIcon;
    private ImageView muteDot;
    private ImageView chatIcon;



    private RoundedImageView avatarView;

    ConversationViewHolder(final View view, final InboxListener inboxListener) {
        super(view);
        this.avatarView = view.findViewById(R.id.notificationmessage_usericon);
        usernameView = view.findViewById(R.id.notificationmessage_username);
        titleView = view.findViewById(R.id.notificationmessage_title);
        contentView = view.findViewById(R.id.notificationmessage_content);
        timeView = view.findViewById(R.id.notificationmessage_time);
        pointView = view.findViewById(R.id.notificationmessage_point);
        forumNameView = view.findViewById(R.id.notificationmessage_forumname);
        unreadIcon = view.findViewById(R.id.notification_unreadicon);
        muteIcon = view.findViewById(R.id.notificationsubscription_muteicon);
        muteDot = view.findViewById(R.id.notificationsubscription_mutepoint);
        chatIcon= view.findViewById(R.id.notificationmessage_chaticon);
        // Themed drawables and colours are chosen once per holder, not on every bind.
        this.muteDot.setImageDrawable(TkUtils.getThemedDrawable(view.getContext(), R.drawable.topic_point, R.drawable.topic_point_dark));
        this.pointView.setImageDrawable(TkUtils.getThemedDrawable(view.getContext(), R.drawable.topic_point, R.drawable.topic_point_dark));
        this.usernameView.setTextColor(TkUtils.getThemedColor(view.getContext(), R.color.text_black_3b, R.color.text_white));
        this.titleView.setTextColor(TkUtils.getThemedColor(view.getContext(), R.color.text_black_3b, R.color.text_white));
        this.contentView.setTextSize(15.0f);
        this.contentView.setLineSpacing(0.0f, 1.1f);
        this.contentView.setTextColor(TkUtils.getThemedColor(view.getContext(), R.color.all_gray, R.color.text_gray_cc));

        this.avatarView.setOval(true);
        this.avatarView.setCornerRadius(R.dimen.dimen_48);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (inboxListener != null) {
                    final int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the holder has no adapter position, for example while it is being
                    // removed. Clicks in that state are dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    inboxListener.onUnreadChanged(adapterPosition);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View view) {
                if (inboxListener != null) {
                    final int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    inboxListener.onItemHidden(adapterPosition);
                }
                // Returns false in every case, so the long click is always reported as not
                // consumed.
                return false;
            }
        });
    }

    /**
     * Routing by conversation type: 0 gets the participant and avatar layout. Types other than 0,
     * 1 and 3 get the chat layout. Types 1 and 3 get the joined participant-names layout.
     */
    void bindConversation(final CachedMessage cachedMessage) {
        // Muted chat rooms (type 2) show the mute indicator
        if (cachedMessage.getConversationType() == 2 && PreferenceUtil.getSharedPreferences(this.itemView.getContext()).getBoolean(StringHelper.newBuilder("mute_room_").append(cachedMessage.getChatThread().getEntityID()).toString(), false)) {
            this.muteIcon.setVisibility(View.VISIBLE);
            this.muteDot.setVisibility(View.VISIBLE);
        }
        else {
            this.muteIcon.setVisibility(View.GONE);
            this.muteDot.setVisibility(View.GONE);
        }
        String replaceAll = null;
        if (StringUtils.isEmpty((CharSequence)cachedMessage.getTitle())) {
            this.titleView.setVisibility(View.GONE);
        }
        else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText((CharSequence)cachedMessage.getTitle());
        }
        // If formatting throws, the time view keeps the text from the row this view showed before.
        try {
            if (AppSettings.isRelativeTimeEnabled(this.itemView.getContext())) {
                this.timeView.setText((CharSequence)androidx.core.app.AppHelpers.formatRelativeTime(this.itemView.getContext(), (long)(int)cachedMessage.getLastUpdateTime().getTime()));
            }
            else {
                this.timeView.setText((CharSequence)androidx.core.app.AppHelpers.formatDateTime(this.itemView.getContext(), (long)(int)cachedMessage.getLastUpdateTime().getTime()));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The preview text is preferred. The last message text is used only when the preview is
        // empty.
        if (StringUtils.isEmpty((CharSequence)cachedMessage.getPreviewText())) {
            replaceAll = cachedMessage.getLastMessageText();
        }
        else {
            replaceAll = cachedMessage.getPreviewText();
        }
        final String trim;
        if (StringUtils.notEmpty(replaceAll)) {
            this.contentView.setVisibility(View.VISIBLE);
            // The rendered preview is cached on the message after the first bind
            if (cachedMessage.getSpannedContent() == null) {
                // Turns &quot; into a quote and collapses runs of newlines or <br> tags into one
                // <br/>. For example, "a&quot;b\n\n<br>c" becomes a"b<br/>c.
                trim = replaceAll.replaceAll("&quot;", "\"").replaceAll("(\n)+|(<br\\s*/?\\s*>)+", "<br/>").trim();
                // Because the result is cached on the message, changing its text later has no
                // effect until the cached Spanned is cleared.
                cachedMessage.setSpannedContent(Html.fromHtml(BbcodeSmileyConverter.replaceEmojiCodes(BbcodeSmileyConverter.replacePhotoTag(trim)), new HtmlImageGetter(this.itemView.getContext()), new HtmlTagHandler()));
            }
            this.contentView.setText(cachedMessage.getSpannedContent());
        }
        else {
            this.contentView.setVisibility(View.GONE);
        }
        // Chat rows hide the forum name but keep the separator dot and show the chat icon.
        if (cachedMessage.getConversationType() == 2) {
            this.forumNameView.setVisibility(View.GONE);
            this.pointView.setVisibility(View.VISIBLE);
            this.chatIcon.setVisibility(View.VISIBLE);
            this.chatIcon.setImageResource(R.drawable.chatroom_icon_gray);
        }
        else {
            this.chatIcon.setVisibility(View.GONE);
            if (StringUtils.isEmpty((CharSequence)cachedMessage.getForumName())) {
                this.forumNameView.setVisibility(View.GONE);
                this.pointView.setVisibility(View.GONE);
            }
            else {
                this.pointView.setVisibility(View.VISIBLE);
                this.forumNameView.setVisibility(View.VISIBLE);
                this.forumNameView.setText((CharSequence)cachedMessage.getForumName());
            }
        }
        if (cachedMessage.getConversationType() == 0) {
            if (!StringUtils.isEmpty((Collection)cachedMessage.getParticipants())) {
                // Only the first participant's name is shown.
                final String username = cachedMessage.getParticipants().get(0).getUsername();
                this.usernameView.setText((CharSequence)username);
            }
            else {
                this.usernameView.setText((CharSequence)this.contentView.getResources().getString(R.string.conversation_no_participant_name));
            }

            this.usernameView.setVisibility(View.VISIBLE);

            // Looks up the avatar URL in the user info map under the message's user key. A missing
            // entry, or a value that is not a String, leaves the URL empty.
            final HashMap map = (HashMap)cachedMessage.getUserInfoMap().get(cachedMessage.getUserKey());
            String iconUrl = "";
            try {
                if (map != null) {
                    iconUrl = (String)map.get("icon_url");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (cachedMessage.isUnread()) {
                this.unreadIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.unreadIcon.setVisibility(View.GONE);
            }
            // More than one participant always gets the group avatar, and the URL above is not
            // used.
            if (cachedMessage.getParticipants().size() > 1) {
                this.avatarView.setImageDrawable(TkUtils.getThemedDrawable(this.itemView.getContext(), R.drawable.group_detail_avatar, R.drawable.group_detail_avatar));
            }
            else if (!StringUtils.isEmpty((Collection)cachedMessage.getParticipants())) {
                final UserInfo userInfo = cachedMessage.getParticipants().get(0);
                Context context = this.itemView.getContext();
                int defaultAvatar = R.drawable.default_avatar;
                if (!ThemeSettings.isLightTheme(context)) {
                    defaultAvatar = R.drawable.default_avatar_dark;
                }
                ImageLoader.loadForumUserAvatar(cachedMessage.getAvatarForumId(), userInfo.getUserid(), iconUrl, this.avatarView, defaultAvatar);
            }
            else {
                Context context = this.itemView.getContext();
                int defaultAvatar = R.drawable.default_avatar;
                if (!ThemeSettings.isLightTheme(context)) {
                    defaultAvatar = R.drawable.default_avatar_dark;
                }
                this.avatarView.setImageResource(defaultAvatar);
            }
        }
        else if (cachedMessage.getConversationType() != 1 && cachedMessage.getConversationType() != 3) {
            // Chat rows put the display name in the username view and hide the title.
            this.usernameView.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.GONE);
            this.usernameView.setText((CharSequence)cachedMessage.getDisplayName());
            this.titleView.setText((CharSequence)cachedMessage.getLastMessageText());
            if (cachedMessage.hasUnreadChat()) {
                this.unreadIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.unreadIcon.setVisibility(View.GONE);
            }
            if (cachedMessage.getChatThread() != null) {
                // "1to1" threads fall back to the default user avatar. Other threads fall back to
                // the group image.
                final boolean equals = "1to1".equals(cachedMessage.getChatThread().getType());
                final String avatarUrl = cachedMessage.getChatAvatarUrl();
                if (equals) {
                    final Context context = this.itemView.getContext();
                    int defaultAvatar = R.drawable.default_avatar;
                    if (!ThemeSettings.isLightTheme(context)) {
                        defaultAvatar = R.drawable.default_avatar_dark;
                    }
                    ImageLoader.loadImage(avatarUrl, this.avatarView, defaultAvatar);
                }
                else {
                    ImageLoader.loadImage(avatarUrl, this.avatarView, R.drawable.group_detail_avatar);
                }
            }
        }
        else {
            // Types 1 and 3. The unread icon is reset here and decided again from the unread flag
            // at the end.
            this.unreadIcon.setVisibility(View.GONE);
            this.usernameView.setVisibility(View.VISIBLE);
            final TextView usernameView = this.usernameView;
            final ArrayList<UserInfo> participants = cachedMessage.getParticipants();
            final int intValue = cachedMessage.getParticipants().size();
            final ArrayList<String> list = new ArrayList<String>();
            // Up to two distinct names, then the third name or an "and N others" entry
            if (participants != null && participants.size() != 0) {
                for (int i = 0; i < participants.size(); ++i) {
                    if (i < 2) {
                        if (!list.contains(participants.get(i).getUsername())) {
                            list.add(participants.get(i).getUsername());
                        }
                    }
                    else {
                        // Only the first two names are de-duplicated. For example, participants
                        // [A, A, C] give [A, C], and 3 participants add the third name as-is.
                        if (participants.size() == 3) {
                            list.add(participants.get(i).getUsername());
                            break;
                        }
                        if (participants.size() <= 3) {
                            break;
                        }
                        // The count excludes the two named participants. For example, 5
                        // participants pass 3 to the "others" string.
                        list.add(String.format(this.itemView.getContext().getString(R.string.notificationmsg_others), intValue - 2));
                        break;
                    }
                }
            }
            String text = "";
            if (2 == cachedMessage.getConversationType()) {
                usernameView.setText((CharSequence) cachedMessage.getDisplayName());
                usernameView.setTypeface(FontManager.getInstance(itemView.getContext()).getTypeface());
            } else {
                // If no names were collected, the username view keeps its previous text.
                if (!StringUtils.isEmpty((Collection) list)) {
                    if (list.size() != 0) {
                        if (list.size() == 1) {
                            text = list.get(0);
                        } else if (list.size() == 2) {
                            String string;
                            StringBuilder sb = new StringBuilder();
                            // Two entries are joined as "first" + the "and" string + "second".
                            sb.append(list.get(0));
                            sb.append(this.itemView.getContext().getString(R.string.notificationmsg_and));
                            sb.append(list.get(1));
                            string = sb.toString();

                            text = string;
                        } else {
                            String joinedNames;
                            StringBuilder sb = new StringBuilder();
                            // Three entries are joined as "first, second" + the "and" string + the
                            // third, which may be the "others" entry.
                            sb.append(list.get(0));
                            sb.append(", ");
                            sb.append(list.get(1));
                            sb.append(this.itemView.getContext().getString(R.string.notificationmsg_and));
                            sb.append(list.get(2));
                            joinedNames = sb.toString();

                            text = joinedNames;
                        }
                    }
                    if (!StringUtils.isEmpty((CharSequence) text)) {
                        usernameView.setText((CharSequence) text);
                    }
                }
            }
            final Context context = this.itemView.getContext();
            int defaultAvatar = R.drawable.default_avatar;
            if (!ThemeSettings.isLightTheme(context)) {
                defaultAvatar = R.drawable.default_avatar_dark;
            }
            ImageLoader.loadImage(cachedMessage.getAvatarUrl(), this.avatarView, defaultAvatar);
            // The flag may be null. Only the value 1 shows the unread icon.
            if (cachedMessage.getUnreadFlag() != null && cachedMessage.getUnreadFlag() == 1) {
                this.unreadIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.unreadIcon.setVisibility(View.GONE);
            }
        }
    }
}
