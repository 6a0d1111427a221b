/*
 * Shows the chat room card in a feed list. The constructor finds the views, wires two click
 * handlers and leaves the card in its placeholder state. bind later switches between placeholder
 * and content, depending on the forum status and the online count. Clicks log a tracking event and
 * then report the card's adapter position to the CardActionHandler given at construction. The
 * context kept from the item view serves the string lookups in bind.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

public class ChatRoomCardHolder extends RecyclerView.ViewHolder {
    private TextView cardTitle;
    private TextView titleView;
    private View contentView;
    private View divider;
    private View placeholderView;
    private TextView selectAllButton;
    private ImageView iconView;
    private ImageView moreActionIcon;
    private Context context;

    public ChatRoomCardHolder(View itemView, CardActionHandler cardActionListener) {
        super(itemView);
        context = itemView.getContext();
        // The theme is applied to the context before any view is looked up or colored below.
        ThemeSettings.applyTheme(context);

        contentView = itemView.findViewById(R.id.content);
        titleView = itemView.findViewById(R.id.google_trending_group_title);
        // The header title is set once per holder here, and bind never changes it.
        titleView.setText(context.getString(R.string.upper_chatroom));
        iconView = itemView.findViewById(R.id.feed_chatroom_cardview_icon);
        moreActionIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        cardTitle = itemView.findViewById(R.id.feed_chatroom_cardview_title);
        divider = itemView.findViewById(R.id.divider);
        selectAllButton = itemView.findViewById(R.id.feed_chatroom_cardview_selectall_btn);

        // One listener serves both the content area and the view-room button, so a tap on either
        // sends ForumFeedChatRoomCard_ViewRoomAction. It ignores taps when no handler was given,
        // or when RecyclerView reports NO_POSITION, as it does for an item being removed or not
        // yet laid out.
        View.OnClickListener selectAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardActionListener == null) {
                    return;
                }
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                TapatalkTracker.getInstance().trackTrendingClick("Chat", "All");
                cardActionListener.handleCardAction(CardActionName.ForumFeedChatRoomCard_ViewRoomAction, position);
            }
        };
        contentView.setOnClickListener(selectAllListener);
        selectAllButton.setOnClickListener(selectAllListener);
        // The more icon sends ForumFeedChatRoomCard_MoreAction under the same guards, with its own
        // tracking label.
        moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardActionListener == null) {
                    return;
                }
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                TapatalkTracker.getInstance().trackTrendingClick("Chat", "More");
                cardActionListener.handleCardAction(CardActionName.ForumFeedChatRoomCard_MoreAction, position);
            }
        });

        // The icon gets a solid gray background behind the chat room drawable.
        int tintColor = androidx.core.content.ContextCompat.getColor(context, R.color.text_gray_88);
        iconView.setBackground(new ColorDrawable(tintColor));
        iconView.setImageResource(R.drawable.menu_chatroom);

        // This initial state matches bind's else branch: placeholder visible, and content,
        // divider, button and both paddings hidden. A holder therefore shows the placeholder until
        // bind receives data.
        contentView.setVisibility(View.GONE);
        placeholderView = itemView.findViewById(R.id.placeholder_card);
       itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
       itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);

    }
    /**
     * The card switches to content only when onlineCount > 0 and status is non-null. Otherwise
     * the placeholder is shown again and the content, divider and button are hidden.
     */
    public void bind(ForumStatus status, int onlineCount) {
        // The button's text color is reset from the theme on every bind, even when the button
        // stays hidden.
        TkUtils.setTextColorFromTheme(itemView.getContext(), selectAllButton);
        if (onlineCount > 0 && status != null) {
            contentView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            selectAllButton.setText(context.getString(R.string.view_room).toUpperCase());

            // Counts above 99 are capped, so 150 yields "99+" and 42 yields "42".
            String onlineCountStr = "";
            if (onlineCount > 99) {
                onlineCountStr  += "99+";
            } else {
                onlineCountStr += "" + onlineCount;
            }
            // Logged-in users see the count inside the description, and everyone else sees a
            // generic title without it.
            if (status.isLogin()) {
                cardTitle.setText(context.getString(R.string.chat_room_card_des, StringUtils.toSafeString(onlineCountStr)));
            } else {
                cardTitle.setText(context.getString(R.string.chat_room_card_title));
            }
        } else {
            contentView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }
}
