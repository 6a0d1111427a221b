/*
 * Forwards clicks on card views whose tag is a CardActionName to the holder's feed listener, along
 * with the holder's current adapter position.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.view.View;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;

class CardClickListener implements View.OnClickListener {
    final ForumCoverViewHolder holder;

    CardClickListener(ForumCoverViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Clicks on views with no tag, or a tag of another type, are ignored.
        if (!(view.getTag() instanceof CardActionName)) return;
        CardActionName actionName = (CardActionName) view.getTag();
        StringUtils.onCardAction(holder.feedListener, holder.getAdapterPosition(), actionName);
    }
}
