/*
 * Builds a feed card that lists a forum's notifications in a nested vertical list. The constructor
 * wires the nested adapter, the handler that opens items and action dialogs, the view-all button
 * and the more-action icon. It then hides the list and shows a placeholder. updateNotifications
 * later swaps the placeholder for the list once a feed item carries data, replacing the adapter's
 * items each time.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.notification.NotificationAdapter;
import com.syledor.tapatalkpro.notification.NotificationHandler;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

public class NotificationCardViewHolder extends RecyclerView.ViewHolder {

    private View blankView;
    private View placeholderView;
    private final Context context;
    private final TextView titleView;
    private final ForumStatus forumStatus;
    private final boolean isLightTheme;
    private final RecyclerView recyclerView;
    private final TextView selectAllButton;
    private final NotificationAdapter notificationAdapter;
    private final ImageView moreActionIcon;
    private final NotificationHandler notificationDialogHelper;
    private final CardActionHandler cardActionListener;

    /**
     * The item view's context must be a BaseActivity, because it is cast for both the adapter and
     * the handler. cl may be null, in which case the more-action icon only records tracking.
     */
    public NotificationCardViewHolder(View itemView, ForumStatus fStatus, CardActionHandler cl) {
        super(itemView);

        context = itemView.getContext();
        this.forumStatus = fStatus;
        cardActionListener = cl;
        isLightTheme = ThemeSettings.isLightTheme(context);

        titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        // The title color follows the theme read just above: a dark text color in the light theme,
        // white otherwise.
        titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, isLightTheme ? R.color.text_black_3b : R.color.all_white));

        selectAllButton = (TextView) itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        moreActionIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);

        titleView.setText(context.getString(R.string.notifications).toUpperCase());
        moreActionIcon.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        notificationAdapter = new NotificationAdapter((app.base.BaseActivity) context, "forum_notification", null, forumStatus);
        recyclerView.setAdapter(notificationAdapter);
        notificationDialogHelper = new NotificationHandler((app.base.BaseActivity) context);
        // The handler is given the same adapter that the nested list displays.
        notificationDialogHelper.setAdapter(notificationAdapter);
        notificationAdapter.setListener(new NotificationAdapter.OnNotificationActionListener() {
            @Override
            public void onItemClick(NotificationData n, int position) {
                TapatalkTracker.getInstance().trackTrendingClick("Notification", "Item");
                TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
                // When the forum status has a forum, it is attached to the notification before
                // handing it over; otherwise the notification keeps whatever forum it already had.
                if (tapatalkForum != null) n.setTapatalkForum(tapatalkForum);
                notificationDialogHelper.onItemClick(n);
            }

            @Override
            public void onItemLongClick(NotificationData n, String type, int position) {
                // Long presses open the action dialog only for rows whose view type is 3; all
                // other rows ignore them.
                int viewType = notificationAdapter.getItemViewType(position);
                if (viewType != 3) return;
                TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
                if (tapatalkForum != null) {
                    n.setTapatalkForum(tapatalkForum);
                }
                // The dialog flag is true only when the type equals notification_message. A null
                // type gives false rather than an exception, because equals is called on the
                // literal.
                notificationDialogHelper.createActionDialog(n, "notification_message".equals(type)).show();
            }
        });
        // The button is made visible here but hidden again at the end of the constructor until
        // data arrives.
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.view_all).toUpperCase());
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TapatalkTracker.getInstance().trackTrendingClick("Notification", "All");
                // The view-all button does nothing unless the hosting context is a
                // SlidingMenuActivity.
                if (itemView.getContext() instanceof SlidingMenuActivity) {
                    ((SlidingMenuActivity) itemView.getContext()).openNotifications();
                }
            }
        });
        moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the card has no adapter position, for example while detached
                // or pending layout. The position is read again when the action is dispatched.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TapatalkTracker.getInstance().trackTrendingClick("Notification", "More");
                if (cardActionListener != null) {
                    cardActionListener.handleCardAction(
                            CardActionName.ForumNotificationCard_MoreAction,
                            getAdapterPosition());
                }
            }
        });

        // The button's text color comes from the theme and is applied again whenever data is
        // loaded.
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        // The card shows a placeholder until notifications have been loaded
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    public void updateNotifications(FeedItem feedItem) {

        // Null data leaves the card as it is: a card that was never loaded keeps its placeholder,
        // and a loaded card keeps its old list.
        if (feedItem.getData() != null) {
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            TkUtils.setTextColorFromTheme(context, selectAllButton);
            // Items are replaced rather than appended, so repeated updates do not duplicate
            // entries. The data is cast to a raw List, so the element types are not checked here.
            notificationAdapter.getItems().clear();
            notificationAdapter.getItems().addAll((List) feedItem.getData());
            // A full data-set refresh redraws every row of the nested list.
            notificationAdapter.notifyDataSetChanged();
        }
    }
}
