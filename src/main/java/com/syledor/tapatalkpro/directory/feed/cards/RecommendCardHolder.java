/*
 * Shows a card that embeds a vertical list of forum items inside a feed row. The constructor sets
 * the title and the item limit from type and leaves the placeholder visible. bindItems creates the
 * inner ForumFeedAdapter once and replaces its items. Clicks on inner rows go to
 * CardActionForwarder, which reads this holder's adapter and listener fields. Those fields stay
 * package-visible, and the adapter must exist before any inner click.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendCardHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    private View moreIcon;
    private RecyclerView recyclerView;
    private TextView selectAllButton;
    private View blankView;
    private View placeholderView;
    ForumFeedAdapter adapter;
    CardActionHandler listener;
    private boolean hasData;
    /**
     * This is the upper bound on the items shown. A value of zero or less disables the cut, which
     * is what type 1 uses.
     */
    private int maxItems = 10;

    private int type;

    /**
     * This handler is given to the inner adapter: a CardActionForwarder when a listener exists,
     * otherwise null.
     */
    private CardActionHandler callback;


    public RecommendCardHolder(View itemView, int type, CardActionHandler listener) {
        super(itemView);
        this.type = type;
        this.listener = listener;
        // callback is still null at this point, so a forwarder is always created when the listener
        // is non-null.
        if (null != listener) {
            if (null == this.callback) {
                this.callback = new CardActionForwarder(this);
            }
        } else {
            this.callback = null;
        }

        titleView = itemView.findViewById(R.id.google_trending_group_title);
        moreIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        selectAllButton = itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);

        View divider = itemView.findViewById(R.id.google_trending_group_divider);
        placeholderView = itemView.findViewById(R.id.placeholder_card);
        placeholderView.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        hasData = false;
        // Both calls pass null, which hides the more icon, the select button and the blank view.
        setMoreAction(null);
        setSelectAction(null, null);
        // Every type other than 1 gets an empty title and keeps the limit of 10.
        String titleText = "";
        // type 1: announcements and sticky topics, shown without an item limit
        if (type == 1) {
            titleText = itemView.getContext().getString(R.string.announcements_and_sticks);
            maxItems = -1;
        }
        titleView.setText(titleText);
    }

    public void bindItems(ForumStatus status, List<?> items) {
        // Items are copied into a new list, truncated first. With the limit of 10, 15 items yield
        // the first 10, while type 1 keeps all 15. A null list counts as empty.
        List<Object> processed = new ArrayList<>();
        if (null != items) {
            if (maxItems > 0 && items.size() > maxItems) {
                items = items.subList(0, maxItems);
            }
            processed.addAll(items);
        }
        // status must not be null, because its id is read unconditionally.
        int forumId = status.getId();

        // The inner adapter and layout manager are set up only on the first bind; later binds
        // reuse the adapter built with the first status.
        if (adapter == null) {
            adapter = new ForumFeedAdapter((Activity)itemView.getContext(), status, hasData, forumId, callback);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerView.setAdapter(adapter);
        }

        // With no items only the placeholder changes, and the adapter keeps its earlier rows.
        if (StringUtils.isEmpty(processed)) {
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
            // List.hashCode depends on the elements and their order, so an unchanged list skips
            // the refresh. Otherwise the rows are replaced and the whole list is redrawn.
            if (processed.hashCode() == adapter.getItems().hashCode()) {
                return;
            }
            adapter.getItems().clear();
            adapter.getItems().addAll(processed);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null action hides the icon. Otherwise the icon sends the action with this card's position,
     * ignoring taps when there is no listener or no position.
     */
    private void setMoreAction(CardActionName action) {
        if (null == action) {
            moreIcon.setVisibility(View.GONE);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    listener.onCardAction(action, position);
                }
            });
        }
    }

    /**
     * The select button follows the same pattern, and when shown it also shows the blank view,
     * sets the label and takes its text color from the theme.
     */
    private void setSelectAction(CardActionName action, String label) {
        if (null == action) {
            selectAllButton.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            selectAllButton.setText(label);
            TkUtils.setTextColorFromTheme(itemView.getContext(), selectAllButton);
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    listener.onCardAction(action, position);
                }
            });
        }
    }
}
