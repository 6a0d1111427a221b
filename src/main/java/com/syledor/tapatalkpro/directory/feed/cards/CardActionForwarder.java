/*
 * Relays clicks from a RecommendCardHolder's inner list to that holder's listener, adding the
 * clicked item and the card's own position. It relies on the holder's adapter, which bindItems
 * creates.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;

class CardActionForwarder implements CardActionHandler {
    final RecommendCardHolder holder;

    CardActionForwarder(RecommendCardHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCardAction(CardActionName action, int position) {
        if (holder.listener == null) return;
        int holderPosition = holder.getAdapterPosition();
        if (holderPosition == RecyclerView.NO_POSITION) return;

        // position indexes the inner list, while holderPosition is the card's place in the outer
        // feed.
        Object item = holder.adapter.getItems().get(position);
        ((FeedCardAdapter)holder.listener).dispatchCardAction(action, item, holderPosition, position);
    }
}
