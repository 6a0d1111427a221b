/*
 * A home-feed card that lists a forum's private inbox messages in a nested vertical list. The
 * constructor builds a PrivateMessageAdapter with this holder as both its click and long-click
 * listener. It wires a view-all button, which opens the inbox, and a more-action icon, which
 * reports to the CardActionHandler with the card's adapter position. The card starts in a
 * placeholder state. updateMessages replaces the adapter's rows and reveals the list once there
 * are messages. onItemClick opens the tapped message.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.pm.PrivateMessageAdapter;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.AnalyticsLogger;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

public class InboxCardViewHolder extends RecyclerView.ViewHolder implements CardClickListener, ConversationLongClickListener {

    private View blankView;
    private View placeholderView;
    private final TextView titleView;
    private final RecyclerView recyclerView;
    private final TextView selectAllButton;
    private final ImageView moreActionIcon;
    private final boolean isLightTheme;
    private final Context context;
    private final CardActionHandler cardActionListener;
    private final PrivateMessageAdapter inboxAdapter;
    private final ForumStatus forumStatus;

    /**
     * The item view's context is cast to Activity when the adapter is built, so the card must be
     * inflated from an Activity context or construction throws ClassCastException.
     */
    public InboxCardViewHolder(View itemView, ForumStatus fStatus, CardActionHandler cl) {
        super(itemView);

        context = itemView.getContext();
        this.forumStatus = fStatus;
        cardActionListener = cl;
        isLightTheme = ThemeSettings.isLightTheme(context);

        titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, isLightTheme ? R.color.text_black_3b : R.color.all_white));

        selectAllButton = (TextView) itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        moreActionIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);

        titleView.setText(context.getString(R.string.inbox).toUpperCase());
        moreActionIcon.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        inboxAdapter = new PrivateMessageAdapter((Activity) context, forumStatus, true, this, this);
        recyclerView.setAdapter(inboxAdapter);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.view_all).toUpperCase());
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TapatalkTracker.getInstance().trackTrendingClick("Inbox", "All");
                // Only a SlidingMenuActivity host can open the inbox; in any other host the tap is
                // tracked and nothing else happens.
                if (itemView.getContext() instanceof SlidingMenuActivity) {
                    ((SlidingMenuActivity) itemView.getContext()).openInbox();
                }
            }
        });
        moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the card is being removed or before it is laid out there is no position,
                // so no action is tracked or reported.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TapatalkTracker.getInstance().trackTrendingClick("Inbox", "More");
                if (cardActionListener != null) {
                    // handleCardAction forwards to onCardAction by default, so the handler gets
                    // the same call either way.
                    cardActionListener.handleCardAction(
                            CardActionName.ForumInboxCard_MoreAction,
                            getAdapterPosition());
                }
            }
        });

        // The view-all button made visible above is hidden again below, along with the list and
        // blank view, so only the placeholder shows until updateMessages gets a non-empty list.
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        // The card shows a placeholder until messages have been loaded
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {

        // The position comes from the inner adapter, whose rows must be PrivateMessage objects for
        // this cast to hold.
        PrivateMessage message = (PrivateMessage) inboxAdapter.getItems().get(position);
        // The message's state is set to 0 and it is flagged as an inbox message before it is
        // handed to the content screen.
        message.setMsgState(0);
        message.setInbox(true);
        PMContentActivity.launch(context, message, position, forumStatus.tapatalkForum);
        // Rebinding just this row lets the changed message state show without redrawing the whole
        // list.
        inboxAdapter.notifyItemChanged(position);
        forumStatus.tapatalkForum.getGa();
        StringUtils.refresh();
        AnalyticsLogger.logForumAnalytics(
                forumStatus.tapatalkForum, "pm");
        TapatalkTracker.getInstance().trackTrendingClick("Inbox", "Item");
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    public void updateMessages(List<PrivateMessage> messages) {

        // Visibility changes only when there are messages, so an empty list leaves the card as it
        // was, with the placeholder still up if nothing was loaded before.
        if (StringUtils.isNotEmpty(messages)) {
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        // The rows are replaced in the list that getItems returns, then every row is rebound.
        inboxAdapter.getItems().clear();
        inboxAdapter.getItems().addAll(messages);
        inboxAdapter.notifyDataSetChanged();
    }
}
