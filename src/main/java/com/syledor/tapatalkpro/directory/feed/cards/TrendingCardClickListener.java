/*
 * Handles a tap on one cell of a trending group's grid. The cell's item decides the action, which
 * is reported through the grid adapter's listener with the position of the enclosing group card
 * (hostRef), not the cell's own position.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tools.tracking.TapatalkTracker;

class TrendingCardClickListener implements View.OnClickListener {

    final TrendingGroupViewHolder.ForumGridAdapter trendingData;
    final ForumItemViewHolder cardViewHolder;

    TrendingCardClickListener(TrendingGroupViewHolder.ForumGridAdapter trendingData, ForumItemViewHolder cardViewHolder) {
        this.trendingData = trendingData;
        this.cardViewHolder = cardViewHolder;
    }

    @Override
    public void onClick(View v) {
        // The cell's holder and the host card's holder both need a valid adapter position, and the
        // host must still be reachable through hostRef. Otherwise there is no position to report
        // and the tap is dropped.
        if (cardViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION || trendingData.hostRef == null || trendingData.hostRef.get() == null || trendingData.hostRef.get().getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // A TapatalkForum item is tracked as a "Group"/"Cell" view and passed as the payload of
        // the open action. The string "add_more" sends the add-more action with a null payload.
        // Any other item does nothing.
        if (trendingData.items.get(cardViewHolder.getAdapterPosition()) instanceof TapatalkForum) {
            TapatalkTracker.getInstance().trackFeedCardView("Group","Cell");
            trendingData.listener.onCardAction(CardActionName.TrendingCard_Group_Card_Open_TapatalkForum, trendingData.items.get(cardViewHolder.getAdapterPosition()), trendingData.hostRef.get().getAdapterPosition());
        } else if ("add_more".equals(trendingData.items.get(cardViewHolder.getAdapterPosition()))) {
            trendingData.listener.onCardAction(CardActionName.TrendingCard_Group_Card_Add_More, null, trendingData.hostRef.get().getAdapterPosition());
        }
    }
}
