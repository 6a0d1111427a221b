/*
 * Forwards a click on the trending groups empty view to the card's listener as the Get Started
 * action, with no data and the card's adapter position; with no listener the click does nothing.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import com.syledor.tapatalkpro.directory.feed.CardActionName;

class GetStartedClickListener implements View.OnClickListener {

    final TrendingGroupViewHolder holder;

    GetStartedClickListener(TrendingGroupViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.listener != null) {
            holder.listener.onCardAction(
                    CardActionName.TrendingCard_Group_Card_Get_Started,
                    null,
                    holder.getAdapterPosition());
        }
    }
}
