package com.syledor.tapatalkpro.adapter.message;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Row for one conversation. Click listeners are attached only when given, and theme and time
 * format are read once per holder.
 */
class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    private RoundedImageView avatarView;
    private TextView nameView, timeView, titleView, contentView;
    private View unreadIcon;
    private boolean isLightTheme, useShortTime;
    private CardClickListener clickListener;
    private ConversationLongClickListener longClickListener;

    void bindConversation(Conversation conv, ForumStatus forumStatus) {

        // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift between
        // read and unread rows.
        if (conv.isNew_post()) {
            TkUtils.setViewBackground(itemView.getContext(), unreadIcon);
            unreadIcon.setVisibility(View.VISIBLE);
        } else
            unreadIcon.setVisibility(View.INVISIBLE);

        if (StringUtils.isEmpty((CharSequence) conv.getContent()))
            contentView.setVisibility(View.GONE);
        else
            contentView.setText(conv.getContent());
        titleView.setText(conv.getConv_subject());
        // A non-zero timestamp is preferred, falling back to last_conv_time parsed as an int.
        // useShortTime selects AppHelpers.formatRelativeTime or AppHelpers.formatDateTime.
        timeView.setText(useShortTime ?
                AppHelpers.formatRelativeTime(itemView.getContext(), conv.getTimestamp() != 0 ? conv.getTimestamp() : StringUtils.parseInt(conv.getLast_conv_time())) :
                AppHelpers.formatDateTime(itemView.getContext(), conv.getTimestamp() != 0 ? conv.getTimestamp() : StringUtils.parseInt(conv.getLast_conv_time())));

        // The row shows the participant who posted last. If that id is missing from the map, a
        // placeholder with the localized "no participant" name is shown instead.
        Participant participant = conv.getPartcipated().get(conv.getLast_user_id());
        if (participant == null) {
            participant = new Participant();
            participant.setIcon(null);
            participant.setIcon_url("");
            participant.setUserId("");
            participant.setUserName(itemView.getContext().getResources().getString(R.string.conversation_no_participant_name));
            participant.setOnline(false);
        }
        // An empty name from the server is replaced with the same placeholder name.
        if (StringUtils.isEmpty((CharSequence) participant.getUserName()))
            participant.setUserName(itemView.getContext().getResources().getString(R.string.conversation_no_participant_name));
        avatarView.setOval(true);
        avatarView.setCornerRadius(R.dimen.cardview_usericon_radius);
        nameView.setText(participant.getUserName());
        // forumStatus must be non-null here, because its id selects the forum for the avatar load.
        ImageLoader.loadForumImage(forumStatus.getId().intValue(), "0", participant.getIcon_url(), avatarView,
                isLightTheme ? R.drawable.default_avatar : R.drawable.default_avatar_dark);

        // The background is set in both branches, so a recycled row never keeps the selected look.
        // The selected case needs an Activity context.
        if (conv.isSelected()) {
            ThemeUtil.setSelectedBackground((Activity) itemView.getContext(), itemView);
        } else
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), isLightTheme ? R.color.white_f8f8f8 : R.color.background_black_2c2e30));
    }

    ConversationViewHolder(View itemView, CardClickListener clickListener, ConversationLongClickListener longClickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        avatarView = (RoundedImageView) itemView.findViewById(R.id.notificationmessage_usericon);
        nameView   = (TextView) itemView.findViewById(R.id.notificationmessage_username);
        timeView   = (TextView) itemView.findViewById(R.id.notificationmessage_time);
        titleView  = (TextView) itemView.findViewById(R.id.notificationmessage_title);
        contentView = (TextView) itemView.findViewById(R.id.notificationmessage_content);
        unreadIcon = itemView.findViewById(R.id.notification_unreadicon);
        ImageView isOnLineView = (ImageView) itemView
                .findViewById(R.id.onlineStatus);
        // These are read once when the holder is created, so a theme or time-format change reaches
        // only newly created rows.
        isLightTheme = ThemeSettings.isLightTheme(itemView.getContext());
        useShortTime = AppSettings.isShortTimeEnabled(itemView.getContext());
        contentView.setTextSize(15);
        contentView.setLineSpacing(0, 1.1f);
        nameView.setTextColor(TkUtils.getThemeColor(itemView.getContext(), R.color.text_black_3b, R.color.text_white));
        titleView.setTextColor(TkUtils.getThemeColor(itemView.getContext(), R.color.text_black_3b, R.color.text_white));
        // Listeners are attached only when present, so onClick and onLongClick never run with a
        // null listener.
        if (longClickListener != null)
            itemView.setOnLongClickListener(this);
        if (clickListener != null) {
            avatarView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The position is NO_POSITION while the row is being removed or is not yet laid out, so
        // the click is dropped.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
        clickListener.onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed when the row has no position.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
        longClickListener.onItemLongClick(v, getAdapterPosition());
        return true;
    }
}
