/*
 * Extends FeedAdapter so private messages can sit in its shared item list. getItemViewType gives 2
 * to any PrivateMessage, and onCreateViewHolder and onBindViewHolder send that type to
 * MessageViewHolder; every other row goes to the FeedAdapter. The isInbox flag given at
 * construction applies to every message row and decides which name is shown and whether the unread
 * dot can appear. Each listener is optional and is called with the row's adapter position.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Feed adapter that adds private message rows (view type 2) to the FeedAdapter rows. An inbox
 * row shows the sender, an outbox row the recipients; an unread message shows the unread dot.
 */
public class PrivateMessageAdapter extends FeedAdapter {

    private final boolean isInbox;
    private final CardClickListener clickListener;
    private final ConversationLongClickListener longClickListener;

    public PrivateMessageAdapter(Activity activity, ForumStatus forumStatus, boolean isInbox,
            CardClickListener clickListener, ConversationLongClickListener longClickListener) {
        super(activity, forumStatus);
        this.isInbox = isInbox;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen by item class, so the value 2 must match the check in
        // onCreateViewHolder.
        return getItems().get(position) instanceof PrivateMessage ? 2 : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 2
                ? new MessageViewHolder(inflater.inflate(R.layout.notification_messagetab_layout, parent, false))
                : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is routed by holder class rather than by view type; the cast holds because only
        // PrivateMessage items get type 2.
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bind((PrivateMessage) getItems().get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /** One message row. */
    private class MessageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private final ImageView avatarView;
        private final TextView nameView, timeView, titleView, contentView;
        private final View unreadIcon;

        MessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.notificationmessage_usericon);
            nameView = (TextView) itemView.findViewById(R.id.notificationmessage_username);
            timeView = (TextView) itemView.findViewById(R.id.notificationmessage_time);
            titleView = (TextView) itemView.findViewById(R.id.notificationmessage_title);
            contentView = (TextView) itemView.findViewById(R.id.notificationmessage_content);
            unreadIcon = itemView.findViewById(R.id.notification_unreadicon);
            // Listeners are attached only when non-null, so onClick and onLongClick can call them
            // without checks.
            if (clickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(PrivateMessage message) {
            nameView.setText(isInbox ? message.getMsgFrom() : message.getMsgTo());
            titleView.setText(message.getMsgSubject());
            contentView.setText(message.getShortContent());
            timeView.setText(AppHelpers.formatRelativeTime(itemView.getContext(), message.getTimestamp()));
            // The dot shows only for inbox rows with msgState 1. Other rows use INVISIBLE rather
            // than GONE, so the row keeps the dot's space.
            unreadIcon.setVisibility(isInbox && message.getMsgState() == 1 ? View.VISIBLE : View.INVISIBLE);
            // The fallback avatar matches the current theme: default_avatar for the light theme,
            // default_avatar_dark otherwise.
            ImageLoader.loadAvatar(message.getIconUrl(), avatarView,
                    ThemeSettings.isLightTheme(itemView.getContext()) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no current adapter position, so the click is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false here so the long press is not consumed; a handled press returns true.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            longClickListener.onItemLongClick(v, getAdapterPosition());
            return true;
        }
    }
}
